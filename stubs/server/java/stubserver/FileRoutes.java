package stubserver;

import com.google.gson.JsonObject;

/**
 * Picture uploads (PicUploader): the multipart field "file" is stored and served back under /files/{id}.
 * The stand-in keeps one copy, so the thumbnail is the same file.
 */
class FileRoutes {

    static void register(ShopServer server) {
        server.route("/file/upload", request -> {
            request.requireUser();
            if (request.fileBytes == null || request.fileBytes.length == 0) {
                throw ApiException.param("file is required");
            }
            String url = server.store.saveFile(request.fileName, request.fileBytes);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", url);
            answer.addProperty("thumbnail", url);
            return answer;
        });
    }
}
