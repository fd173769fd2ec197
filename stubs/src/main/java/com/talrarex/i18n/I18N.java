/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.i18n;

/** Translations of the platform's texts (host-messages.properties); the stand-in has one language */
public class I18N {
}
