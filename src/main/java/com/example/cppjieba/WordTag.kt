/*
 * Pairs a word with its tag as an immutable value compared by both fields.
 */
package com.example.cppjieba

data class WordTag(
    val word: String,
    val tag: String
)
