/*
 * Declares a Gson type token for reading a list of AddCarDetails.
 */
package com.telvodex.activities

import com.telvodex.model.AddCarDetails
import com.google.gson.reflect.TypeToken

internal class AddColorTypeToken : TypeToken<ArrayList<AddCarDetails>>()
