/*
 * Crops images to a circle inside Glide's bitmap pipeline, and separately turns a final average
 * into the pieces a report shows. transform hands each bitmap to circleCrop, which cuts the
 * largest centered square and paints it as a filled circle on a pooled or newly allocated bitmap.
 * appreciation picks an observation word, a letter note and an image for the nursery scale, or the
 * word alone for other class types. It then picks a background color from the rounded average and
 * returns everything as string entries in a map.
 */
package com.telratro.magoesyllabaire.auther;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.text.DecimalFormat;
import java.util.HashMap;

public class CircleTransform extends BitmapTransformation {
    public CircleTransform(Context context) {
        super(context);
    }
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored: the output side is the source's
        // shorter side, so a 300x200 image gives a 200x200 circle.
        return circleCrop(pool, toTransform);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Centers the crop: for a 300x200 source, size is 200, x is 50 and y is 0, so the middle
        // 200x200 region is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // The pool may have no bitmap of this size and config, so a new ARGB_8888 bitmap is made
        // instead; that config has an alpha channel for the area outside the circle.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Center and radius are both half the side, 100 for a 200-pixel square, so the circle
        // touches all four edges of the output.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * Glide uses this id in its cache keys, and every instance returns the same class name, so all
     * CircleTransform results are treated as one transformation.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }

    /**
     * Returns the keys error, error_msg, observation, texte_note and bgColor. typeClasse must not
     * be null, and only a case-insensitive match of Maternelle selects the letter and image scale.
     */
    public static HashMap<String, String> appreciation(float moyenneFinale, String typeClasse){
        HashMap<String, String> notefinale = new HashMap<String, String>();
        notefinale.put("error", "true");
        notefinale.put("error_msg", "");

        String observation = "Très bien", texteNote = "", observation_image = "";

        // Branches that don't overwrite these keep them: an average of 6.5 keeps this image, and
        // 3.5 keeps note E.
        String image_observation = "maternelle_emoticone_note_7.jpg";
        String note = "E";

        // Half-open ranges are tested in order, so 7.9 falls into the below-8 case and gets C+,
        // and a negative average lands in the below-3 case.
        if(typeClasse.equalsIgnoreCase("Maternelle")){
            if(moyenneFinale == 0){
                image_observation = "maternelle_emoticone_note_0.jpg";
                observation = "Echec";
                note = "F";

            }else if(moyenneFinale < 3){
                image_observation = "maternelle_emoticone_note_2.jpg";
                observation = "Echec";
                note = "F";

            }else if(moyenneFinale < 4){
                image_observation = "maternelle_emoticone_note_3.jpg";
                observation = "Faible";
            }else if(moyenneFinale < 5){
                image_observation = "maternelle_emoticone_note_4.jpg";
                observation = "Faible";

            }else if(moyenneFinale < 6){
                image_observation = "maternelle_emoticone_note_5.jpg";
                note = "D";
                observation = "Passable";

            }else if(moyenneFinale < 7){
                note = "C";
                observation = "Assez bien";

            }else if(moyenneFinale < 8){
                note = "C+";
                observation = "Bien";

            }else if(moyenneFinale < 8.5){
                image_observation = "maternelle_emoticone_note_8.jpg";

                note = "B";

            }else if(moyenneFinale < 9){
                note = "B+";

                image_observation = "maternelle_emoticone_note_10.jpg";
                observation = "Excellent";

            }else if(moyenneFinale < 9.5){
                note = "A";

                image_observation = "maternelle_emoticone_note_10.jpg";
                observation = "Excellent";

            }else{
                note = "A+";

                image_observation = "maternelle_emoticone_note_10.jpg";
                observation = "Excellent";

            }

        }else{
            if(moyenneFinale == 0){
                observation = "Echec";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 3){
                observation = "Echec";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 4){
                observation = "Faible";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 5){
                observation = "Faible";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 6){
                observation = "Passable";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 7){
                observation = "Assez bien";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 8){
                observation = "Bien";
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 8.5){
                image_observation = "";
                note = "";

            }else if(moyenneFinale < 9){
                image_observation = "";
                note = "";

                observation = "Excellent";

            }else if(moyenneFinale < 9.5){
                image_observation = "";
                note = "";

                observation = "Excellent";

            }else{
                image_observation = "";
                note = "";

                observation = "Excellent";

            }
        }



        if(!note.equalsIgnoreCase("")){
            texteNote = " => "+note;
        }

        // The image file name is appended to a fixed base path and wrapped in a 30x30 HTML img tag
        // with a line break, which is then placed before the observation word.
        if(!image_observation.equalsIgnoreCase("")){
            observation_image = "<img src=\"http://www.media.example/note_evaluation/"+image_observation+"\" width=\"30\" height=\"30\"/><br>";
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Rounds to two decimals before choosing the color: 4.996 becomes 5.0 and gets the
        // exactly-5 color, while 4.994 becomes 4.99 and falls under 5. Averages above 5 keep the
        // default.
        float noteEcole = (float) (Math.round(moyenneFinale*100.0)/100.00);

        String bgColor = "#B2F7E2";
        if(noteEcole == 0){
            bgColor = "#FFFFFF";
        }else if(noteEcole < 5){
            bgColor = "#FABED9";
        }else if(noteEcole == 5){
            bgColor = "#F5FABE";
        }

        notefinale.put("observation", observation_image+observation);
        notefinale.put("texte_note", texteNote);
        notefinale.put("bgColor", bgColor);

        return notefinale;
    }

}
