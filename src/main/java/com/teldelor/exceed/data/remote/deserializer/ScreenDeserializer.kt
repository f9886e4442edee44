/*
 * Builds a Screen in two passes. First, a plain Gson maps the ordinary fields. Then the items
 * under an object-valued context_menu are deserialized through the calling context into
 * optionsMenuItems.
 */
package com.teldelor.exceed.data.remote.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.teldelor.exceed.data.model.OptionsMenuItems
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.data.remote.ExceedApi
import java.lang.reflect.Type

class ScreenDeserializer : JsonDeserializer<Screen> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Screen {
        // Uses a Gson without this adapter, because delegating Screen to the context would call
        // this deserializer again.
        val gson = ExceedApi.Creator.newGsonBuilder().create()
        val screen = gson.fromJson<Screen>(json, Screen::class.java)

        val jsonObject = json.asJsonObject

        if(jsonObject.has("context_menu")) {
            val contextMenuJson = jsonObject["context_menu"]

            // A context_menu that is null or not an object leaves optionsMenuItems as the first
            // pass set it.
            if (contextMenuJson.isJsonObject) {
                // A context_menu object needs an items array: a missing key throws a
                // NullPointerException, and a value that is not an array throws
                // IllegalStateException.
                val itemsJson = contextMenuJson.asJsonObject["items"].asJsonArray

                val itemType = object : TypeToken<List<OptionsMenuItems>>() {

                }.type

                screen.optionsMenuItems = context.deserialize<List<OptionsMenuItems>>(itemsJson, itemType)
            }
        }

        return screen
    }
}
