/*
 * Gson type token that keeps the full generic type List of Checklist for deserialization.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.checklist.Checklist;

import java.util.List;

final class ChecklistListToken extends TypeToken<List<Checklist>> {
}
