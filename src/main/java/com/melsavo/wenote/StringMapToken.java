package com.melsavo.wenote;

import b.d.d.c.a_2;

import java.util.HashMap;

/**
 * Concrete subclass, so HashMap<String, String> stays recorded in its generic superclass at run
 * time.
 */
class StringMapToken extends a_2<HashMap<String, String>> {
    final WeNoteOptions owner;

    StringMapToken(WeNoteOptions owner) {
        super();
        this.owner = owner;
    }
}
