// Stand-in for the tag view library's me.kaede.tagview.Tag (not served): one tag shown by a
// TagView; Serializable, as the app hands lists of tags between screens in Intent extras.
package me.kaede.tagview;

import java.io.Serializable;

public class Tag implements Serializable {

    public String text;
    /** Background colour of the chip (ARGB). */
    public int layoutColor = 0xFF5BB4E5;
    /** A deletable tag carries a "×" that removes it. */
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
