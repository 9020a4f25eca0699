// Stand-in for the com.umeng.socialize share service (not served by any registry): a shared web link.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
