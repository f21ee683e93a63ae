/*
 * Finds a usable domain among mirrors by having each one prove it holds the private key for the
 * bundled certificate: checkMirror requests /signature/ with a fresh nonce and verifies the
 * returned signature with the certificate's public key. checkMirrors tries the first mirror alone
 * and, only if it fails, queries all the others at once. Every request carries this instance's
 * tag, so a caller can cancel the remaining checks once a domain is accepted.
 */
package com.example.cx;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class Mirrors {
    /**
     * Application services the checker needs: the user agent for requests and the shared Volley
     * queue.
     */
    interface MainApplication {
        String getUserAgent();
        RequestQueue getRequestQueue();

        Boolean isMainDomainFound();
    }

    private MainApplication app = null;
    public String requestsTag = null;

    Mirrors(MainApplication application, String tag, Context ctx) {
        app = application;
        requestsTag = tag;

        // The public key comes from the X.509 certificate in assets. If loading fails, publicKey
        // stays null, verify then fails inside its try block, and every mirror is reported as
        // failed.
        try (InputStream publicKeyInputStream = ctx.getAssets().open("mirrors_key.pub")) {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            X509Certificate cer = (X509Certificate) fact.generateCertificate(publicKeyInputStream);
            publicKey = cer.getPublicKey();
        } catch (Exception e) {
            Log.e(Util.LOG_TAG, e.toString());
        }
    }


    /**
     * Returns true only when base64Signature decodes to a valid SHA1withRSA signature over the
     * bytes of value; any exception, including bad Base64 or a missing key, yields false.
     */
    private Boolean verify(String value, String base64Signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(this.publicKey);
            byte[] signature = Base64.decode(base64Signature, Base64.DEFAULT);
            sig.update(value.getBytes());
            return sig.verify(signature);
        } catch (Exception e) {
            Util.log("Signature verification failure"+e.toString());
        }
        return false;
    }

    private void checkMirror(final String url, final MirrorCheckResolverInterface resolverInterface) {
        // The current time in milliseconds serves as the nonce, so a signed reply to an earlier
        // request does not verify for this one.
        final String rand = Long.toString((new Date()).getTime());
        String jsonUrl = url + "/signature/?x=" + rand;
        Util.log("checking "+jsonUrl);
        JsonRequestWithUa jsonObjectRequest = new JsonRequestWithUa(jsonUrl, null, app.getUserAgent(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String signature = null;
                    Boolean result = false;
                    try {
                        // The response must carry the signature in field x; a missing field leaves
                        // result false.
                        signature = response.getString("x");
                        result = verify(rand, signature);
                    } catch (JSONException e) {
                        Util.log("Err parsing json");
                    }
                    Util.log("checking: "+url+" result: "+result.toString());
                    resolverInterface.onCheckFinish(result, url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and response parse errors both count as a failed check.
                    resolverInterface.onCheckFinish(false, url);
                }
            });
        // Set the tag on the request.
        jsonObjectRequest.setTag(requestsTag);
        app.getRequestQueue().add(jsonObjectRequest);
    }
    private PublicKey publicKey;

    void checkMirrors(String[] mirrors, final MirrorCheckResolverInterface resolverInterface) {
        Util.log("CHECKING MIRRORS");
        // Example: for [a, b, c], a is checked first. If a fails, b and c are checked in parallel
        // and each reports straight to resolverInterface, success or failure, so callers must
        // ignore repeats. mirrors must hold at least one entry.
        final String master = mirrors[0];
        final String[] slaves = Arrays.copyOfRange(mirrors, 1, mirrors.length);

        class LocalResolver implements MirrorCheckResolverInterface {
            @Override
            public void onCheckFinish(Boolean result, String domain) {
                Util.log("master check ret: "+result.toString()+" url: "+domain);
                if (result) {
                    resolverInterface.onCheckFinish(true, domain);
                } else {
                   if (isMaster) {
                       Util.log("checking mirrors");
                       for (String mirror: slaves) {
                           checkMirror(mirror, resolverInterface);
                       }
                   }
                }
            }


            LocalResolver (Boolean isMaster) {
                this.isMaster = isMaster;
            }


            private Boolean isMaster = false;
        }
        checkMirror(master, new LocalResolver(true));
    }

    interface MirrorCheckResolverInterface {
        void onCheckFinish(final Boolean ok, final String domain);
    }
}
