/*
 * Pairs a value of type T with an integer index; both can be read and replaced after construction.
 */
package app.cloud.model;

public class IndexedItem<T> {

    public int index;

    public T value;

    public IndexedItem(int index, T value){
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public T getValue() {
        return value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
