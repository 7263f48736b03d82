/*
 * getInstance returns the most recently constructed instance, or null before any has been
 * constructed.
 */
package com.syneren.bboxapp.managers;

public class CardManager extends AppManager {
    private static CardManager cardManager;
    public static CardManager getInstance(){return cardManager;}
    public CardManager(){cardManager = this;}
}
