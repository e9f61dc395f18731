package com.pf.common.utility;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

/**
 * Gson type of a Set<String>.
 */
final class SetStringTypeToken extends TypeToken<Set<String>> {
}
