/*
 * Holds a flat, insertion-ordered map from string keys to values and fills it from JSON text with
 * a hand-written scanner. parse resets the arrays and hands the text to parseMembers, which finds
 * each quoted key, asks findValueEnd where its value stops and parseValue what it is, then stores
 * it with put. Nested objects become new JsonObject instances through the String constructor,
 * arrays become Object[], and every other value stays as raw text, including numbers, booleans and
 * null. The typed getters read those strings back and throw when a key is missing, while getByPath
 * walks dotted keys and array indexes. toString and getArrayAsString write values back as
 * JSON-like text through appendValue.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class JsonObject {
   /**
    * Starts with room for ten entries; keys and values are parallel arrays whose first size slots
    * are in use.
    */
   public JsonObject() {
      this.size = 0;
      this.keys = new String[10];
      this.values = new Object[10];
   }

   /**
    * Parses at once; see parse for how a top-level array is stored.
    */
   public JsonObject(String json) {
      this.parse(json);
   }

   /**
    * Only a String that is not all digits and does not start with '{' or '[' gets double quotes,
    * so "12" is written bare, "1.5" and "true" are quoted, and a nested JsonObject is written
    * unquoted through its own toString.
    */
   private static void appendValue(StringBuffer buffer, Object value) {
      boolean isString = false;
      if (value.toString().equals(value) && !isNumeric(value) && !value.toString().startsWith("{") && !value.toString().startsWith("[")) {
         isString = true;
      }

      if (isString) {
         buffer.append("\"");
      }
      buffer.append(value);
      if (isString) {
         buffer.append("\"");
      }
   }

   /**
    * An existing key has its value replaced in place and keeps its position; a new key is
    * appended. After appending, a full array grows to size + 5, so a free slot is always left for
    * the next put: the tenth insert grows capacity from 10 to 15.
    */
   public final void put(String key, Object value) {
      int index = this.indexOfKey(key);
      if (index != -1) {
         this.values[index] = value;
      } else {
         this.keys[this.size] = key;
         this.values[this.size] = value;
         ++this.size;

         if (this.size == this.keys.length) {
            String[] newKeys = new String[this.size + 5];
            Object[] newValues = new Object[this.size + 5];
            System.arraycopy(this.keys, 0, newKeys, 0, this.size);
            System.arraycopy(this.values, 0, newValues, 0, this.size);
            this.keys = newKeys;
            this.values = newValues;
         }
      }
   }

   /**
    * Returns null both for a missing key and for a key stored with a null value; a JSON null is
    * parsed into the text "null", so it comes back as that string, not as null.
    */
   public final Object get(String key) {
      int index = this.indexOfKey(key);
      return index != -1 ? this.values[index] : null;
   }

   /**
    * Walks a dot-separated path from this object: an all-digit segment indexes into an Object[]
    * when the current value is an array, and otherwise is looked up as a key. For example
    * "items.1.name" takes the items array, its second element, then that element's name. An
    * out-of-range index, a missing key or a segment applied to a non-object logs and returns null;
    * an empty path returns this object itself.
    */
   public final Object getByPath(String path) {
      Object result = this;

      while (path.length() > 0) {
         int dotIndex = path.indexOf('.');
         String key = (dotIndex < 0) ? path : path.substring(0, dotIndex);

         boolean isIndex = isNumeric(key);
         if (isIndex) {
            if (result instanceof Object[]) {
               Object[] array = (Object[]) result;
               int idx = Integer.parseInt(key);
               if (idx >= 0 && idx < array.length) {
                  result = array[idx];
               } else {
                  GLLib.debugLog("JSonObject:GetValue:index is not valid:" + idx);
                  result = null;
                  break;
               }
            } else {
               isIndex = false;
            }
         }

         if (!isIndex) {
            if (result instanceof JsonObject) {
               JsonObject json = (JsonObject) result;
               int keyIndex = json.indexOfKey(key);
               if (keyIndex != -1) {
                  result = json.values[keyIndex];
               } else {
                  GLLib.debugLog("JSonObject:GetValue:there is no such key:" + result);
                  result = null;
                  break;
               }
            } else {
               GLLib.debugLog("JSonObject:GetValue:json object is not JSonObject:result=" + result);
               result = null;
               break;
            }
         }

         // Drops the segment and its dot; when nothing follows the dot, as in "a.", the walk ends
         // after this segment.
         if (path.length() > key.length() + 1) {
            path = path.substring(key.length() + 1, path.length());
         } else {
            break;
         }
      }

      return result;
   }

   /**
    * Values are stored as text, so the value must be a String; the decimal part is cut off before
    * parsing, so "3.9" gives 3 and "-2.5" gives -2. A missing key throws Exception and non-numeric
    * text throws NumberFormatException.
    */
   public final int getInt(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         String int_val = (String) value;
         // Handle decimal numbers by truncating at the decimal point
         if (int_val.indexOf('.') != -1) {
            int_val = int_val.substring(0, int_val.indexOf('.'));
         }
         return Integer.parseInt(int_val);
      }
   }

   /**
    * Same rules as getInt but parsed as long, so values past the int range such as "5000000000"
    * are kept.
    */
   public final long getLong(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         String long_val = (String) value;
         // Handle decimal numbers by truncating at the decimal point
         if (long_val.indexOf('.') != -1) {
            long_val = long_val.substring(0, long_val.indexOf('.'));
         }
         return Long.parseLong(long_val);
      }
   }

   /**
    * Each element must be numeric text; unlike getLong, no decimal part is cut off, so an element
    * such as "1.5" throws NumberFormatException.
    */
   public final long[] getLongArray(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         Object[] objects = (Object[]) value;
         long[] result = new long[objects.length];
         for (int i = 0; i < objects.length; i++) {
            result[i] = Long.parseLong((String) objects[i]);
         }
         return result;
      }
   }

   /**
    * Converts any stored value to text, so a nested object comes back in its toString form.
    */
   public final String getString(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         return (String) value.toString();
      }
   }

   /**
    * The value must be an Object[] whose elements are all strings; a nested object or array
    * element makes the cast throw ClassCastException.
    */
   public final String[] getStringArray(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         Object[] objects = (Object[]) value;
         String[] result = new String[objects.length];
         for (int i = 0; i < objects.length; i++) {
            result[i] = (String) objects[i];
         }
         return result;
      }
   }

   /**
    * Every element must be a JsonObject, so an array of numbers or strings throws
    * ClassCastException; hasObjectArray relies on that throw.
    */
   public final JsonObject[] getObjectArray(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         Object[] objects = (Object[]) value;
         JsonObject[] result = new JsonObject[objects.length];
         for (int i = 0; i < objects.length; i++) {
            result[i] = (JsonObject) objects[i];
         }
         return result;
      }
   }

   /**
    * Elements are written as toString writes them, so objects and strings (quoted) both pass.
    */
   public final String getArrayAsString(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         Object[] objects = (Object[]) value;
         // Elements are joined with "," and no space, unlike toString's ", "; an empty array gives
         // "[]".
         String result = "[";
         for (int i = 0; i < objects.length; i++) {
            StringBuffer element = new StringBuffer();
            appendValue(element, objects[i]);
            result += element;
            if (i < objects.length - 1) {
               result += ",";
            }
         }
         result += "]";
         return result;
      }
   }

   /**
    * Accepts "true" or "false" in any letter case, so "TRUE" gives true; any other text, such as
    * "1", throws.
    */
   public final boolean getBoolean(String key) throws Exception {
      Object value = this.get(key);
      if (value == null) {
         throw new Exception("Key not found: " + key);
      } else {
         String boolValue = (String) value;
         if ("true".equals(boolValue.toLowerCase())) {
            return true;
         } else if ("false".equals(boolValue.toLowerCase())) {
            return false;
         } else {
            throw new Exception("Can not parse boolean  from: " + boolValue);
         }
      }
   }

   /**
    * True only when the key exists and every element is an object; a missing key or any other
    * element type gives false.
    */
   public final boolean hasObjectArray(String key) {
      try {
         this.getObjectArray(key);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * True only when the key exists and every element parses as a whole long.
    */
   public final boolean hasLongArray(String key) {
      try {
         this.getLongArray(key);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * True only when the key exists and every element is a string.
    */
   public final boolean hasStringArray(String key) {
      try {
         this.getStringArray(key);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Drops all previous entries before scanning. A top-level array has no keys, so it is wrapped
    * as {"json": [...]} and read back with get("json").
    */
   public final void parse(String json) {
      if (json != null) {
         this.size = 0;
         this.keys = new String[10];
         this.values = new Object[10];
         if (json.startsWith("[")) {
            json = "{\"json\":" + json + "}";
         }

         parseMembers(json, 0, json.length());
      }
   }

   public final boolean hasKey(String key) {
      return this.indexOfKey(key) != -1;
   }

   /**
    * Stores the number as text, matching how parsed numbers are kept, so getInt reads it back.
    */
   public final void putInt(String key, int value) {
      this.put(key, String.valueOf(value));
   }

   @Override
   public final String toString() {
      // Produces entries of the form "key": value joined by ", ", for example {"a": 1, "b": "x"},
      // with arrays expanded element by element.
      StringBuffer sb = new StringBuffer();
      sb.append("{");
      for (int i = 0; i < this.size; i++) {
         sb.append("\"");
         sb.append(this.keys[i]);
         sb.append("\": ");
         Object value = this.values[i];
         if (value.getClass().isArray()) {
            Object[] array = (Object[]) value;
            sb.append("[");
            for (int j = 0; j < array.length; j++) {
               appendValue(sb, array[j]);
               if (j < array.length - 1) {
                  sb.append(", ");
               }
            }
            sb.append("]");
         } else {
            appendValue(sb, value);
         }

         if (i < this.size - 1) {
            sb.append(", ");
         }
      }

      sb.append("}");
      return sb.toString();
   }

   /**
    * keys[i] pairs with values[i] for every i below size; getByPath reads values directly.
    */
   String[] keys;
   Object[] values;
   /**
    * Number of entries in use; put keeps it below keys.length.
    */
   int size;

   /**
    * Linear scan in insertion order; a null key matches nothing and gives -1.
    */
   private int indexOfKey(String key) {
      if (key != null) {
         for (int i = 0; i < this.size; i++) {
            if (this.keys[i].equals(key)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Looks only for keys: text outside quotes is passed over until a quote opens a key, and the
    * next quote of the same kind closes it. After each key the scan jumps to the end of its value,
    * so quotes inside values never reach this loop. Backslash escapes are translated in keys only;
    * string values keep their backslashes as written.
    */
   private void parseMembers(String json, int start, int end) {
      int i = start;

      try {
         boolean skipClosingDelimiter = false;
         StringBuffer keyBuffer = new StringBuffer();
         boolean isKeyParsed = false;
         char keyDelimiter = 0;
         while (i < end) {
            char currentChar = json.charAt(i);

            if (skipClosingDelimiter) {
               // Handle escape sequences; the flag covers only this character
               switch (currentChar) {
                  case 'n':
                     keyBuffer.append('\n');
                     break;
                  default:
                     keyBuffer.append(currentChar);
                     break;
                  case 't':
                     keyBuffer.append('\t');
                     break;
                  case 'r':
                     keyBuffer.append('\r');
                     break;
                  case 'f':
                     keyBuffer.append('\f');
                     break;
                  case 'b':
                     keyBuffer.append('\b');
                     break;
               }
               skipClosingDelimiter = false;
            } else {
               switch (currentChar) {
                  default:
                     if (isKeyParsed) {
                        keyBuffer.append(currentChar);
                     }
                     break;
                  // 34 is the double quote and 39 the single quote. The first quote opens a key
                  // and the next quote of the same kind closes it.
                  case 34:
                  case 39:
                     // Inside a key opened by a double quote, a single quote is an ordinary
                     // character, and the reverse.
                     if (isKeyParsed && currentChar != keyDelimiter) {
                        keyBuffer.append(currentChar);
                        break;
                     }
                     if (isKeyParsed) {
                        isKeyParsed = false;
                     }
                     else {
                        isKeyParsed = true;
                        keyDelimiter = currentChar;
                     }
                     if (!isKeyParsed) {
                        String key = keyBuffer.toString();
                        // The value starts just after the key's closing quote
                        int valueStart = i + 1;
                        // Example: for {"a":12,"b":"x"} the key a closes at its quote,
                        // findValueEnd returns the index just past the comma, parseValue yields
                        // "12", and the scan resumes on the quote that opens b.
                        int valueEnd = findValueEnd(json, valueStart, end);
                        Object value = this.parseValue(json, valueStart, valueEnd);
                        this.put(key, value);
                        // continue skips the increment below, so the character at valueEnd is
                        // itself examined; it may be the quote that opens the next key.
                        i = valueEnd;
                        start = valueEnd;

                        keyBuffer = new StringBuffer();
                        isKeyParsed = false;
                        skipClosingDelimiter = false;
                        continue; // Continue to next iteration
                     }
                     break;
                  case 92:
                     skipClosingDelimiter = true;
                     break;
               }
            }
            ++i;
         }
      } catch (Exception e) {
         // Parsing stops on malformed input
      }
   }

   /**
    * Returns the index just past the character that ends the value starting at start, or -1 when
    * none is found before end. A quoted value ends at its closing quote, a bare value at the first
    * comma, ] or } after some content, and a bracketed value when its closing bracket brings the
    * depth back to 0. Only brackets of the kind that opened the value are counted, and quotes
    * inside brackets are tracked in stringQuote so brackets inside strings are ignored.
    */
   private static int findValueEnd(String json, int start, int end) {
      int index = start;
      boolean valueEnded = false;
      int bracketDepth = 0;
      char currentDelimiter = 0;
      char stringQuote = 0;

      while (index < end) {
         char currentChar = json.charAt(index);

         // Mark that the value has content other than separators
         if (!Character.isWhitespace(currentChar)
              && currentChar != ':'
              && currentChar != ','
              && currentChar != '}'
              && currentChar != ']') {
            valueEnded = true;
         }

         switch (currentChar) {
            case 34: // "
            case 39: // '
               if (currentDelimiter == 0) {
                  currentDelimiter = currentChar;
               } else if (currentChar == currentDelimiter) {
                  // For a quoted value such as "x" the returned index is just past the second
                  // quote.
                  return index + 1;
               } else if (currentDelimiter == 91 || currentDelimiter == 123) {
                  if (stringQuote == 0) {
                     stringQuote = currentChar;
                  } else if (currentChar == stringQuote) {
                     stringQuote = 0;
                  }
               }
               break;
            case 44: // ,
               // A comma ends only a bare value that already has content, so the comma left before
               // an array element is passed over; inside quotes or brackets commas belong to the
               // value.
               if ((currentDelimiter == 0) && (valueEnded)) {
                  return index + 1;
               }
               break;
            case 91: // [
            case 123: // {
               if (stringQuote == 0 && (currentDelimiter == 0 || currentDelimiter == currentChar)) {
                  bracketDepth++;
                  currentDelimiter = currentChar;
               }
               break;
            case 92: // \
               // Skips the escaped character, so \" inside a string does not close it.
               index++;
               break;
            case 93: // ]
               if (currentDelimiter == 91 && stringQuote == 0) { // [
                  bracketDepth--;
               }
               // At depth 0 a ] also ends a bare value, so the 2 in [1,2] stops here; the returned
               // index includes the ], which parseLiteral's end - 1 then drops.
               if (bracketDepth == 0 && valueEnded && currentDelimiter != 34 && currentDelimiter != 39) {
                  return index + 1;
               }
               break;
            case 125: // }
               if (currentDelimiter == 123 && stringQuote == 0) { // {
                  bracketDepth--;
               }
               if (bracketDepth == 0 && valueEnded && currentDelimiter != 34 && currentDelimiter != 39) {
                  return index + 1;
               }
               break;
         }
         index++;
      }
      return -1;
   }

   /**
    * Skips leading whitespace, colons and commas, then chooses the value type from the first remaining
    * character.
    */
   private Object parseValue(String json, int start, int end) {
      int index = start;
      char firstChar = 0;

      while (index < end) {
         firstChar = json.charAt(index);
         if (!Character.isWhitespace(firstChar) && firstChar != ':' && firstChar != ',') {
            break;
         }
         index++;
      }

      Object value = null;
      switch (firstChar) {
         case 34: // "
         case 39: // '
            // The opening quote is skipped here and parseLiteral drops the closing one by stopping
            // at end - 1; the text is trimmed, so spaces just inside the quotes are lost.
            value = parseLiteral(json, index + 1, end);
            break;

         case 123: // {
            // The substring runs from '{' through its matching '}' and is parsed as a separate
            // object.
            value = new JsonObject(json.substring(index, end));
            break;

         case 91: // [
            index++;
            // First pass counts elements: each findValueEnd call that finds an end adds one, so
            // [1,2] gives 2 and [] gives 0 because a lone ] has no content.
            int arRange = -1;
            int arIndex = index;
            do {
               arIndex = findValueEnd(json, arIndex, end);
               arRange++;
            } while (arIndex != -1);

            if (arRange >= 0) {
               Object[] array = new Object[arRange];
               value = array;
               int elemStart = index;
               int elemEnd = findValueEnd(json, index, end);
               // Second pass fills the array with the same boundaries; each element's text may
               // begin with the previous comma, which parseValue skips.
               for (int elemIndex= 0; elemEnd >= 0; elemIndex++) {
                  array[elemIndex] = parseValue(json, elemStart, elemEnd);
                  int nextEnd = findValueEnd(json, elemEnd, end);
                  elemStart = elemEnd;
                  elemEnd = nextEnd;
               }
            }
            break;

         default:
            // Numbers, true, false and null are kept as trimmed text without the comma or bracket
            // that ended them, so 12 is stored as "12".
            value = parseLiteral(json, index, end);
            break;
      }

      return value;
   }

   /**
    * end points one past the terminating character, so end - 1 excludes it; an empty or reversed
    * range, including an end of -1 from findValueEnd, yields "".
    */
   private static String parseLiteral(String json, int start, int end) {
      return end <= start ? "" : json.substring(start, end - 1).trim();
   }

   /**
    * True only for a non-empty string of digits, so "-1" and "1.5" are not numeric.
    */
   private static boolean isNumeric(Object value) {
      boolean isNumber = false;
      String str = value.toString();
      if (str.length() != 0) {
         for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
               return isNumber;
            }
         }
         isNumber = true;
      }
      return isNumber;
   }
}
