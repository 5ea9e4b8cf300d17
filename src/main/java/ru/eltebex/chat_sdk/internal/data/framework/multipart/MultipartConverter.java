/*
 * Builds OkHttp multipart form-data parts, either a plain text field from a string, or a file part
 * whose body is the loaded file's bytes tagged with its type.
 */
package ru.eltebex.chat_sdk.internal.data.framework.multipart;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.eltebex.chat_sdk.internal.data.framework.file.entity.LoadedFile;

public class MultipartConverter implements IMultipartConverter {

    @Inject
    public MultipartConverter() {

    }

    @Override
    public MultipartBody.Part convert(String name, String value) {
        return MultipartBody.Part.createFormData(name, value);
    }

    @Override
    public MultipartBody.Part convert(String name, LoadedFile loadedFile) {
        // MediaType.get throws IllegalArgumentException when the file's type is not a well-formed
        // media type string such as image/png.
        RequestBody requestBody = RequestBody.create(
                MediaType.get(loadedFile.getType()),
                loadedFile.getBytes());
        // The file's name is sent as the part's filename next to the field name.
        return MultipartBody.Part.createFormData(name,
                loadedFile.getName(),
                requestBody);
    }
}
