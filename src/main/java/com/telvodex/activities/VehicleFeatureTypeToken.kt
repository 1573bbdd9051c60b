/*
 * Declares a Gson type token for reading a list of CarFeatures.
 */
package com.telvodex.activities

import com.telvodex.model.CarFeatures
import com.google.gson.reflect.TypeToken

internal class VehicleFeatureTypeToken : TypeToken<ArrayList<CarFeatures>>()
