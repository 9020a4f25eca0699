package com.cyletec.librxutils.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list, as the server sends it inside a BaseResponse: the items are in docs.
 */
public class BaseDocList<T> implements Serializable {
    private List<T> docs;

    public List<T> getDocs() {
        return docs;
    }
}
