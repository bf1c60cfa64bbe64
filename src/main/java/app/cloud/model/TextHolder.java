/*
 * Wraps a single mutable text string in an object that can be passed around and updated by
 * reference.
 */
package app.cloud.model;

public class TextHolder {
    public String text;

    public TextHolder(String text){
        this.text = text;
    }
}
