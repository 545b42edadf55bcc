/*
 * Gson type token for HashMap of String to String, which also holds the WeNoteOptions passed at
 * construction.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapToken extends TypeToken<HashMap<String, String>> {
    final WeNoteOptions owner;

    StringMapToken(WeNoteOptions owner) {
        super();
        this.owner = owner;
    }
}
