// Replacement for material-dialogs (its served build needs appcompat-v7 and recyclerview-v7, which
// no registry here serves): see README.md.
package com.afollestad.materialdialogs;

/**
 * Unlike the library, this stub has no NEUTRAL action.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
