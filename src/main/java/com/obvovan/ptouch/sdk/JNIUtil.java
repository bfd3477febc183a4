package com.obvovan.ptouch.sdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class JNIUtil {
    // JSONデシリアライズ用インターフェース
    public static <T> T JSONObjectDeserialize(@NonNull Class<T> clazz, @NonNull String json, @Nullable Map<String,String> fieldAlias) throws JSONException {
        if(isJSONObject(json))
            return JSONObjectDeserialize_(clazz,null,json,fieldAlias);
        else
            throw new JSONException("JSONDeserialize: json is not JSONObject");
    }
    public static <T> T JSONObjectDeserialize(@NonNull Class<T> clazz, @Nullable Class<?>[] genericsType, @NonNull String json, @Nullable Map<String,String> fieldAlias) throws JSONException {
        if(isJSONObject(json))
            return JSONObjectDeserialize_(clazz,genericsType,json,fieldAlias);
        else
            throw new JSONException("JSONDeserialize: json is not JSONObject");
    }
    public static <T> ArrayList<T> JSONArrayDeserialize(@NonNull Class<T> elementClazz, @NonNull String json, @Nullable Map<String,String> fieldAlias) throws JSONException {
        if(isJSONArray(json))
            return JSONArrayDeserialize_(elementClazz,json,fieldAlias);
        else
            throw new JSONException("JSONDeserialize: json is not JSONArray");
    }

    private static <T> T JSONObjectDeserialize_(
            @NonNull Class<T> clazz,
            @Nullable Class<?>[] genericsType,
            @NonNull String json,
            @Nullable Map<String,String> fieldAlias
    ) throws JSONException {
        JSONObject main = new JSONObject(json);
        T instance;
        try{
            if(Map.class.isAssignableFrom(clazz)) {
                if(genericsType == null)
                    return null;
                Class<?> keyClass = genericsType[0];
                Class<?> valueClass = genericsType[1];

                Map<?, ?> map = createMap(keyClass,valueClass);

                Iterator<String> itr = main.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    Object value = main.get(key);
                    putMap(map,keyClass,valueClass,getInstance(keyClass,key),getInstance(valueClass,value));
                }
                return (T) map;
            }

            Field[] fields = clazz.getDeclaredFields();

            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);

            instance = constructor.newInstance();

            int genericTypeCount = 0;
            for(Field field:fields) {
                if(Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("$"))
                    continue;
                Class<?> fieldType = field.getType();
                Type genericType = field.getGenericType();

                if (genericType instanceof TypeVariable) {
                    if (genericsType == null || genericsType.length <= genericTypeCount)
                        throw new ArrayIndexOutOfBoundsException("The contents of the \"genericsType\" array are too few or null.");
                    fieldType = genericsType[genericTypeCount];
                    genericTypeCount++;
                }
                field.setAccessible(true);
                String name = field.getName();

                if(fieldAlias != null) {
                    if(fieldAlias.containsKey(name) && main.has(fieldAlias.get(name)))
                        name = fieldAlias.get(name);
                    if(fieldAlias.containsKey(name) && Objects.requireNonNull(fieldAlias.get(name)).isEmpty())
                        continue;
                }

                Object value = main.get(Objects.requireNonNull(name));
                if(value instanceof JSONObject){
                    Class<?>[] classlist = null;
                    if (genericType instanceof ParameterizedType) {
                        Type[] fieldActualType = ((ParameterizedType) genericType).getActualTypeArguments();
                        classlist = new Class<?>[fieldActualType.length];
                        for (int i = 0; i < fieldActualType.length; i++)
                            classlist[i] = (Class<?>) fieldActualType[i];
                    }
                    field.set(instance,JSONObjectDeserialize_(fieldType,classlist,value.toString(),fieldAlias));
                }else if(value instanceof JSONArray){
                    Class<?> elementType = fieldType.isArray() ? fieldType.getComponentType() : null;
                    if (elementType == null && genericType instanceof ParameterizedType) {
                        Type[] elementArgs = ((ParameterizedType) genericType).getActualTypeArguments();
                        if (elementArgs.length == 1 && elementArgs[0] instanceof Class)
                            elementType = (Class<?>) elementArgs[0];
                    }
                    ArrayList<Object> newList = new ArrayList<>();
                    JSONArray array = (JSONArray) value;
                    for(int i=0;i<array.length();i++){
                        Object item = array.get(i);
                        if(item instanceof JSONObject && elementType != null)
                            newList.add(JSONObjectDeserialize_(elementType,null,item.toString(),fieldAlias));
                        else if(item instanceof JSONObject)
                            newList.add(item.toString());
                        else if(item instanceof JSONArray)
                            newList.add(item.toString());
                        else if(elementType != null && item != JSONObject.NULL)
                            newList.add(getInstance(elementType,item));
                        else
                            newList.add(item);
                    }
                    if(fieldType.isArray()){
                        Object newArray = Array.newInstance(elementType, newList.size());
                        for(int i=0;i<newList.size();i++)
                            Array.set(newArray,i,newList.get(i));
                        field.set(instance,newArray);
                    }else
                        field.set(instance,newList);
                }else if(value == JSONObject.NULL)
                    field.set(instance,null);
                else
                    field.set(instance,getInstance(fieldType,value));
            }
            return instance;
        }catch (
                IllegalAccessException |
                ArrayIndexOutOfBoundsException |
                InstantiationException|
                InvocationTargetException e)
        {
            Log.e("JSONDeserialize", String.valueOf(e.getMessage()));
            return null;
        }catch (IllegalArgumentException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe format is not matched.");
            return null;
        }catch(NoSuchFieldException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe enum class does not have \"id\" field.");
            return null;
        }catch(NoSuchMethodException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe there is no default constructor.");
            Log.e("JSONDeserialize", "Maybe enum class does not have (@JvmStatic)valueFromID method.");
            return null;
        }
    }

    private static <T> ArrayList<T> JSONArrayDeserialize_(
            @NonNull Class<T> elementClazz,
            @NonNull String json,
            @Nullable Map<String,String> fieldAlias) throws JSONException
    {
        JSONArray main = new JSONArray(json);

        ArrayList<T> list = new ArrayList<>();

        try{
            for(int i=0;i<main.length();i++){
                Object value = main.get(i);
                if(value instanceof JSONObject){
                    list.add(JSONObjectDeserialize_(elementClazz,null,value.toString(),fieldAlias));
                }else if(value instanceof JSONArray){
                    throw new JSONException("JSONArrayDeserialize: ArrayList of ArrayList is not implemented");
                }else {
                    list.add((T) getInstance(elementClazz, value));
                }
            }
            return list;
        }catch(IllegalAccessException | InvocationTargetException e){
            Log.e("JSONDeserialize", String.valueOf(e.getMessage()));
            return null;
        }catch(NoSuchFieldException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe enum class does not have \"id\" field.");
            return null;
        }catch(NoSuchMethodException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe there is no default constructor.");
            Log.e("JSONDeserialize", "Maybe enum class does not have (@JvmStatic)valueFromID method.");
            return null;
        }
    }

    //java の範囲では型の強制変換のみが可能なため個別処理
    private static <T> Object getInstance(@NonNull Class<T> clazz, Object value)throws JSONException, NoSuchFieldException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if(clazz.isEnum()) {
            Integer valueInt = getInteger(clazz,value);
            if(valueInt == null)
                return null;
            // valuefromId の取得試行
            String methodName_valueFromID = "valueFromID";
            Optional<Method> method_valueFromID = Arrays.asList(clazz.getDeclaredMethods()).stream().filter(method -> method.getName() == methodName_valueFromID).findFirst();
            if (method_valueFromID.isPresent()) {// valueFromIdがあったとき
                Method method = clazz.getDeclaredMethod(methodName_valueFromID, int.class);
                method.setAccessible(true);
                return (Enum<?>) method.invoke(null, (int) valueInt);
            }else{// valueFromIdがないとき
                // idプロパティの取得を試行
                Field id_field = clazz.getDeclaredField("id");
                id_field.setAccessible(true);
                if(clazz.getEnumConstants() == null)
                    return null;
                for(Object enu:clazz.getEnumConstants()){
                    int id = id_field.getInt(enu);
                    if(valueInt == id)
                        return (Enum<?>) enu;
                }
                // 要素が見つからないとき
                Log.e("JSONDeserialize",String.format("Enum %s ID Not Match:%d", clazz.getName(),valueInt));
                // 最後の要素を返す
                return clazz.getEnumConstants()[clazz.getEnumConstants().length-1];
            }
        }else if(clazz == Date.class) {
            if(value instanceof Number)
                return new Date(((Number) value).longValue());
            Log.e("JSONDeserialize","Failed to serialize of Date.");
            return new Date(0);
        }else if(clazz == int.class||clazz == Integer.class){
            Integer valueInt = getInteger(clazz,value);
            return valueInt != null ? valueInt : 0;
        }else if(clazz == long.class||clazz == Long.class){
            if(value instanceof Number)
                return ((Number) value).longValue();
            Log.e("JSONDeserialize","Failed to serialize of long.");
            return 0;
        }
        return value;
    }
    @Nullable
    private static <T> Integer getInteger(@NonNull Class<T> clazz, Object value) {
        if(value instanceof Integer) {
            return (Integer) value;
        }else if(value instanceof Long){
            return ((Long)value).intValue();
        }else if(value instanceof Number){
            return ((Number) value).intValue();
        }else if(value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                Log.e("JSONDeserialize", e.getMessage());
                return null;
            }
        }else{
            Log.e("JSONDeserialize", String.format("Logic Error : Tried to convert %s to %s",value.toString(), clazz.getName()));
            return null;
        }
    }
    private static Map<?, ?> createMap(Class<?> keyClass,Class<?> valueClass){
        return new HashMap<>();
    }
    private static <K, V> void putMap(Map<?, ?> map, @NonNull Class<K> keyClass,@NonNull Class<V> valueClass,Object key,Object value){
        if(keyClass.isInstance(key) && valueClass.isInstance(value))
            ((Map)map).put(keyClass.cast(key),valueClass.cast(value));
        else
            Log.e("JSONDeserialize", String.format("Logic Error : Failed to put map (%s , %s) ",keyClass.getName(),valueClass.getName()));
    }
    // JSON中の評価時用の処理
    private static boolean isJSONObject(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
    private static boolean isJSONArray(String json) {
        try {
            new JSONArray(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
    @Nullable
    public static String SafeNewStringUTF(byte[] data) {
        try {
            String str = new String(data);
            int length = str.length();
            if (length > 0 && str.charAt(length - 1) == '\u0000') {
                return str.substring(0, length - 1);
            } else {
                return str;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String JSONSerialize(@Nullable T object, @Nullable Map<String,String> keyAlias) throws JSONException{
        return JSONSerializeValue(object, keyAlias).toString();
    }
    private static <T> StringBuilder JSONSerializeValue(@Nullable T object, @Nullable Map<String,String> keyAlias) throws JSONException{
        StringBuilder builder = new StringBuilder();
        try{
            if(object == null) {
                builder.append("null");
            }else if(object instanceof Map){
                Map<?, ?> map = (Map<?, ?>) object;
                builder.append("{");
                boolean isNotEmpty = false;
                for(Map.Entry<?,?> entry : map.entrySet()){
                    String key = entry.getKey().toString();
                    if(keyAlias != null){
                        if(keyAlias.containsKey(key))
                            key = keyAlias.get(key);
                        if(keyAlias.containsKey(key) && (Objects.requireNonNull(keyAlias.get(key))).isEmpty())
                            continue;
                    }
                    builder.append(JSONSerializeString(key));
                    builder.append(":");
                    builder.append(JSONSerializeValue(entry.getValue(), keyAlias));
                    builder.append(",");
                    isNotEmpty = true;
                }
                if(isNotEmpty)
                    builder.deleteCharAt(builder.length()-1);
                builder.append("}");
            }else if(object.getClass().isArray() || object instanceof Array || object instanceof List){
                List<?> const_list;
                if (object instanceof List)
                    const_list = (List<?>) object;
                else if (object instanceof Array) {
                    const_list = Collections.singletonList(object);
                } else {
                    ArrayList<Object> list = new ArrayList<>();
                    int length = Array.getLength(object);
                    for (int i = 0; i < length; i++) {
                        Object element = Array.get(object, i);
                        list.add(element);
                    }
                    const_list = list;
                }
                builder.append("[");
                boolean isNotEmpty = false;
                for(Object element : const_list){
                    builder.append(JSONSerializeValue(element,keyAlias));
                    builder.append(",");
                    isNotEmpty = true;
                }
                if(isNotEmpty)
                    builder.deleteCharAt(builder.length()-1);
                builder.append("]");
            }else if(object instanceof Number){
                builder.append((Number)object);
            }else if(object instanceof Character){
                builder.append(JSONSerializeString(object.toString()));
            }else if(object instanceof String){
                builder.append(JSONSerializeString((String)object));
            }else if(object instanceof Boolean){
                builder.append((boolean)object);
            }else if(object instanceof Enum<?>){
                builder.append(JSONSerializeNumber((Enum<?>) object));
            }else if(object instanceof Date){
                builder.append(((Date)object).getTime());
            }else{
                Class<?> clazz = object.getClass();
                Field[] fields = clazz.getDeclaredFields();

                builder.append("{");
                boolean isNotEmpty = false;
                for(Field field : fields){
                    if(Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("$"))
                        continue;
                    field.setAccessible(true);
                    String key = field.getName();
                    if(keyAlias != null){
                        if(keyAlias.containsKey(key))
                            key = keyAlias.get(key);
                        if(keyAlias.containsKey(key) && (Objects.requireNonNull(keyAlias.get(key))).isEmpty())
                            continue;
                    }
                    Object value = field.get(object);
                    builder.append(JSONSerializeString(key));
                    builder.append(":");
                    builder.append(JSONSerializeValue(value,keyAlias));
                    builder.append(",");
                    isNotEmpty = true;
                }
                if(isNotEmpty)
                    builder.deleteCharAt(builder.length()-1);
                builder.append("}");
            }
            return builder;
        }catch(
                IllegalAccessException|
                ArrayIndexOutOfBoundsException|
                InvocationTargetException e)
        {
            Log.e("JSONDeserialize", e.getMessage());
            return null;
        }catch(IllegalArgumentException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe format is not matched.");
            return null;
        }catch(NoSuchFieldException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe enum class does not have \"id\" field.");
            return null;
        }catch(NoSuchMethodException e){
            Log.e("JSONDeserialize", e.getMessage());
            Log.e("JSONDeserialize", "Maybe there is no default constructor.");
            Log.e("JSONDeserialize", "Maybe enum class does not have (@JvmStatic)valueFromID method.");
            return null;
        }
    }
    private static StringBuilder JSONSerializeString(String string){
        StringBuilder builder = new StringBuilder();
        builder.append("\"");
        builder.append(JSONEscapedString(string));
        builder.append("\"");
        return builder;
    }
    public static String JSONEscapedString(String string){
        return string
                .replace("\\","\\\\")
                .replace("\"","\\\"")
                .replace("/","\\/")
                .replace("\b","\\b")
                .replace("\f","\\f")
                .replace("\n","\\n")
                .replace("\r","\\r")
                .replace("\t","\\t");
    }
    // JSONのenumでの処理
    private static StringBuilder JSONSerializeNumber(int number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(long number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(double number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(byte number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(short number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(char number){
        return new StringBuilder(String.valueOf(number));
    }
    private static StringBuilder JSONSerializeNumber(Enum<?> e) throws InvocationTargetException, IllegalAccessException, NoSuchFieldException, JSONException, NoSuchMethodException {
        StringBuilder builder = new StringBuilder();
        // search method "getID"
        Class<?> enum_clazz = e.getClass();
        String methodName_getID = "getID";
        Optional<Method> method_getID = Arrays.asList(enum_clazz.getDeclaredMethods()).stream().filter(method -> method.getName().equals(methodName_getID)).findFirst();
        if(method_getID.isPresent()){
            Method method = enum_clazz.getDeclaredMethod(methodName_getID);
            method.setAccessible(true);
            Integer id = (Integer)method.invoke(e);
            builder.append(id);
            return builder;
        }
        // can not find method "getID".

        // find enum field"id"
        Optional<Field> field_id = Arrays.asList(enum_clazz.getDeclaredFields()).stream().filter(field -> field.getName() == "id").findFirst();
        if(field_id.isPresent()) {
            // found enum field"id").
            Field id_field = field_id.get();
            id_field.setAccessible(true);
            Object id = id_field.get(e);
            if (id instanceof String)
                builder.append(JSONSerializeString((String)id));
            else if (id instanceof Number)
                builder.append(id);
            else
                builder.append(JSONSerializeValue(id,null));

            return builder;
        }

        // can not find enum field"id"
        builder.append(e.ordinal());
        return builder;
    }
    public static <T extends Enum<T>> T EnumNoExceptionValueOf(@NonNull Class<T> enumClass, String value, @NonNull T defaultValue) {
        try {
            return Enum.valueOf(enumClass, value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
