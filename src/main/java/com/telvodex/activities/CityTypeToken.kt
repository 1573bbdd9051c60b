/*
 * Declares a Gson type token for reading a list of City.
 */
package com.telvodex.activities

import com.telvodex.model.City
import com.google.gson.reflect.TypeToken

internal class CityTypeToken : TypeToken<ArrayList<City>>()
