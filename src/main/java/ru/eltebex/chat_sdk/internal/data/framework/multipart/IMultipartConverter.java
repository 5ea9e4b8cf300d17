/*
 * Contract for turning either a loaded file or a plain string into one named OkHttp multipart form
 * part.
 */
package ru.eltebex.chat_sdk.internal.data.framework.multipart;

import okhttp3.MultipartBody;

import ru.eltebex.chat_sdk.internal.data.framework.file.entity.LoadedFile;

public interface IMultipartConverter {

    MultipartBody.Part convert(String name, LoadedFile loadedFile);

    MultipartBody.Part convert(String name, String value);
}
