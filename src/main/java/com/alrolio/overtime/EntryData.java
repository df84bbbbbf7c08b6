/*
 * Immutable value set as an Entry's data object. DateValueFormatter reads label from it, and a
 * null label gives empty axis text.
 */
package com.alrolio.overtime;

/**
 * What a chart point carries besides its value: the label JS gave it (shown on the x axis) and
 * optional metadata.
 */
public class EntryData {
    public final String label;
    public final String metaData;

    public EntryData(String label, String metaData) {
        this.label = label;
        this.metaData = metaData;
    }
}
