/*
 * Holds one cleanable category: display name, description, byte size, selection flag and the
 * folder paths it covers. ScanTask fills these and merges repeated folders into one item.
 */
package com.solsalix.wechatclear;

import java.util.ArrayList;
import java.util.List;

public final class CleanItem {
    private String name;
    private String description;
    private long   size;
    /**
     * Filled by addChild with path strings. It stays null until the first call, so getChildren
     * returns null for an item with no paths and otherwise the live list.
     */
    private List   children;
    private boolean selected = false;

    public CleanItem() {
    }

    public final List getChildren() {
        return this.children;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void addChild(String file) {
        if (this.children == null) {
            this.children = new ArrayList();
        }
        this.children.add(file);
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }
}
