/*
 * Bundles a group id, a tag id and the new value for one preset metadata change, all fixed at
 * construction.
 */
package com.branera.amplifi.ui.editor.events;

public class PresetMetaChangeEvent {
    private final Object value;
    private final String tagId;
    private final Object groupId;

    public PresetMetaChangeEvent(Object groupId, String tagId, Object value) {
        this.groupId = groupId;
        this.tagId = tagId;
        this.value = value;
    }
}
