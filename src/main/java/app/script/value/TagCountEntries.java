/*
 * Lets tag lists be read as map entries whose value is each list's count; setEntryValue stores the
 * new count and returns the old one.
 */
package app.script.value;

import java.util.Collection;

public final class TagCountEntries extends EntryCollection {
    public TagCountEntries(Collection collection) {
        super(collection);
    }

    @Override
    public int getEntryValue(Object tagList) {
        return ((TagList) tagList).count;
    }

    @Override
    public int setEntryValue(Object tagList, int i) {
        TagList list = (TagList) tagList;
        int last = list.count;
        list.count = i;
        return last;
    }
}
