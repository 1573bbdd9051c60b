/*
 * Declares a Gson type token for reading a list of Documents.
 */
package com.telvodex.activities

import com.telvodex.model.Documents
import com.google.gson.reflect.TypeToken

internal class VehicleDocumentTypeToken : TypeToken<ArrayList<Documents>>()
