/*
 * Holds one selectable entry: a name kept as given, a display text lowercased at construction, and
 * a selected flag that starts false and changes only through Select and UnSelect.
 */
package com.bradazo.application;

public class TypeListElement
{
    String name;
    String displayed_text;
    Boolean selected;

    public TypeListElement(String name, String displayed_text)
    {
        this.name = name;
        // Lowercased with the default locale; a null displayed_text throws here.
        this.displayed_text = displayed_text.toLowerCase();
        this.selected = false;
    }

    public String getName()
    {
        return this.name;
    }

    public String getDisplayedText()
    {
        return this.displayed_text;
    }

    public void Select()
    {
        this.selected = true;
    }

    public void UnSelect()
    {
        this.selected = false;
    }

    public Boolean IfSelected()
    {
        return this.selected;
    }
}
