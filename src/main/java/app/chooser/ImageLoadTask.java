/*
 * Downloads an image from a URL on a background thread and decodes it at full size as ARGB_8888.
 * It saves a copy through AppUtils.saveBitmap under imagePath, or a fixed default name when
 * imagePath is null. On the UI thread it then puts the result into a CircularImageView.
 */
package app.chooser;

import app.util.AppUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import dcm.developer.sommelierquiz.views.frame.CircularImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask  {

    public CircularImageView imageView;
    public Context context;
    public String imagePath;

    public ImageLoadTask(Context context,CircularImageView imageView,String path) {
        this.imageView = imageView;
        this.context = context;
        this.imagePath = path;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // objects holds the image URL at index 0. This cast sits outside the try, so any other
        // argument type throws before any loading starts.
        String url = (String) objects[0];
        Bitmap image = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes without downsampling.
            options.inSampleSize = 1;
            options.inDither=true; //optional
            options.inPreferredConfig=Bitmap.Config.ARGB_8888;
            InputStream stream = new URL(url).openStream();
            image = BitmapFactory.decodeStream(stream, null,options);
            stream.close();
            AppUtils.saveBitmap(context,image,imagePath!=null?imagePath:"user\\user_login_image.bmp");
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public void onPostExecute(Object o) {
        Bitmap bitmap = (Bitmap) o;
        // image is null when decodeStream cannot decode the data or an exception came before
        // decoding; the view then keeps its current image.
        if(bitmap!=null){
            this.imageView.setImageBitmap(bitmap);
        }
    }
}
