package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.checklist.Checklist;

import java.util.List;

/**
 * Concrete subclass, so List<Checklist> stays recorded in its generic superclass at run time.
 */
final class ChecklistListToken extends a_2<List<Checklist>> {
}
