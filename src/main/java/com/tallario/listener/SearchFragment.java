/*
 * Callbacks for each edit of the search text and for its submission.
 */
package com.tallario.listener;

/**
 * A search page told of the text typed and submitted.
 */
public interface SearchFragment {
    void onTextChanged(String value);

    void onTextSubmitted(String value);
}
