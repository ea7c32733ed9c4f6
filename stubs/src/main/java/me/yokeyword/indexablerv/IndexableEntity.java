// Stand-in for indexablerv's IndexableEntity: the text an entry is indexed by.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();
}
