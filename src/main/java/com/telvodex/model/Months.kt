/*
 * Holds name and enName strings, both empty by default. Unlike the annotated models, it is not
 * Serializable.
 */
package com.telvodex.model

class Months {

    var enName: String = ""
    var name: String = ""

}
