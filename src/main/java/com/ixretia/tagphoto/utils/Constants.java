package com.ixretia.tagphoto.utils;

/**
 * Fixed choices offered by the pickers. Both arrays hold Integer so that they can be handed to
 * ArrayUtils.convert / indexOf and compared with equals.
 */
public final class Constants {

    /**
     * Auto-delete choices in days, in the order the pickers show them. 0 means "no auto delete"
     * and must stay first: the pickers fall back to index 0 when the current value is not listed.
     */
    public static final Integer[] DELETE_DAY = {0, 1, 3, 7, 15, 30};

    /**
     * How long a share link stays valid, in days. The share screen sends position + 1 as the
     * number of days, so entry i must be i + 1. The first two are free; the later ones need VIP.
     */
    public static final Integer[] SHARE_TIME = {1, 2, 3, 4, 5, 6, 7};

    private Constants() {
    }
}
