/*
 * Declares only the callback through which an ad card reports a click with an int type.
 */
package net.bravidor.module.assistant.card;

/**
 * Ad click tracking: a card that shows an ad is told of clicks on it through AdClickListener.
 */
public class AdClickHandler {

    public interface AdClickListener {
        void onAdClick(int type);
    }
}
