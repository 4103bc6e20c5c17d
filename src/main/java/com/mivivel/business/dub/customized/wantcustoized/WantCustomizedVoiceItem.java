package com.mivivel.business.dub.customized.wantcustoized;

/**
 * The title of one line an order asks for.
 */
public class WantCustomizedVoiceItem {
    public String title;
    public String codeName;
}
