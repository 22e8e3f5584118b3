/*
 * Sends a Volley request with a multipart/form-data body and hands the raw NetworkResponse to the
 * listener. getBody writes every getParams entry as a text part, then every getByteData entry as a
 * file part. Each part opens with the boundary line, and the body ends with the boundary followed
 * by two hyphens. Subclasses supply the data by overriding getParams and getByteData. The boundary
 * is made once per request from the current time and is the same string announced in
 * getBodyContentType.
 */
package com.telratro.magoesyllabaire.auther;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Volley request sent as multipart/form-data: each getParams entry is a text part and each
 * getByteData entry a file part named by its key. The raw NetworkResponse is handed back.
 */
public class VolleyMultipartRequest extends com.android.volley.Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Fixed when the request is built, so the header and every part separator in getBody use the
     * same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The boundary announced here must be exactly the one written between the parts of
        // getBody.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // parametres texte
            Map<String, String> params = getParams();
            // A null or empty map adds no parts; a request with neither text nor files still ends
            // with the closing boundary line.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(dos, entry.getKey(), entry.getValue());
                }
            }

            // fichiers
            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(dos, entry.getValue(), entry.getKey());
                }
            }

            // fin du formulaire
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files to send, keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response is passed on unparsed; only its headers are read to build the cache
            // entry.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // A text part is the boundary line, the disposition naming the field, its type, a blank
        // line, then the value.
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // The value is written as UTF-8 bytes, whereas writeBytes keeps only the low byte of each
        // char; the "" + turns a null value into the text null.
        dataOutputStream.write(("" + parameterValue).getBytes("UTF-8"));
        dataOutputStream.writeBytes(lineEnd);
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // Same layout as a text part, but with a filename and a type guessed from that name.
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        dataOutputStream.writeBytes(lineEnd);

        dataOutputStream.write(dataFile.getContent());

        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * One file of the form: its name and its bytes; the type follows the name (image/png for a
     * .png), application/octet-stream otherwise.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String name, byte[] data) {
            fileName = name;
            content = data;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            // The type is guessed from the extension only: photo.png gives image/png, and a name
            // with no known extension gives null, hence application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type != null ? type : "application/octet-stream";
        }
    }
}
