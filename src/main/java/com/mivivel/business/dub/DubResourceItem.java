package com.mivivel.business.dub;

import java.util.List;

/**
 * The server's answer to a new package or order: its id and the ids it gave each line, matched
 * to local lines by codeName (MD5 of the title).
 */
public class DubResourceItem {
    public int id;
    public List<ResourceItem> resourceItems;

    public static class ResourceItem {
        public int id;
        public String codeName;
    }
}
