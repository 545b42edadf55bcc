/*
 * Declares a package-private class with no members.
 */
package com.melsavo.wenote.password;

class UnusedPasswordHolder {}
