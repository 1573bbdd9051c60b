/*
 * A plain id-and-name pair that can be Java-serialized, with no JSON key annotations.
 */
package com.telvodex.model

import java.io.Serializable

class FuelType : Serializable{

    var id:Int = 0
    var name:String = ""

}
