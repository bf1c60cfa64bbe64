/*
 * A final Gson TypeToken subclass with no type argument or members.
 */
package app.cloud.util;

import com.google.gson.reflect.TypeToken;

public final class ResultTypeToken extends TypeToken {
}
