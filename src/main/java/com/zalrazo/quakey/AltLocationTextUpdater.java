package com.zalrazo.quakey;

/**
 * Sets the text upon a thread
 */
class AltLocationTextUpdater implements Runnable
{
    /**
     * The text to be set
     */
    final String text;

    /**
     * Owning preference listener
     */
    final AltLocationPreferenceListener owner;

    /**
     * @param owner Owning preference listener
     * @param text  Text to set
     */
    AltLocationTextUpdater(AltLocationPreferenceListener owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }

     /**
      * Runs on the main looper because preference views may only be changed there.
      */
     public void run()
    {
        // Replaces the typed text with the reverse-geocoded address.
        owner.preference.setText(text);
    }
}
