/*
 * Writes dimens_base.xml resource files that scale dp values to the screen's smallest width. For
 * each entry of SW_SIZES it makes a values-sw<N>dp folder, or the default values folder for the 0
 * entry, under multiscreen/src/main/res in the working directory. It then replaces any old file
 * there and fills it with entries dp_n100 through dp_1280 plus dp_05, each equal to the index
 * times width / BASE_WIDTH_DP.
 */
package app.dimen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class DimenGenerator {

    public static final float[] SMALL_SW_SIZES = new float[] { 0, 533, 600, 800 };

    /**
     * Smallest-width buckets in dp; the 0 entry stands for the default values folder.
     */
    public static final float[] SW_SIZES = new float[] { 0, 320, 360, 384, 411, 420, 533, 600, 800 };

    /**
     * Lowest index written, inclusive; negative indices get an n prefix, so -100 becomes dp_n100.
     */
    public static final int MIN_DP = -100;

    /**
     * Highest index written, inclusive, giving 1381 numbered entries per file.
     */
    public static final int MAX_DP_WIDTH = 1280;

    public static final int MAX_DP_HEIGHT = 1280;

    /**
     * Divisor for every value: an entry at width sw is i * sw / 375.
     */
    public static final int BASE_WIDTH_DP = 375;

    public static final int MID_DP = 752;

    public static void main(String[] args) {
        generateDimens(args);
    }

    public static void generateDimens(String[] args) {
        // A clone, because the loop overwrites the 0 entry with 187 and must leave SW_SIZES
        // intact.
        float[] sizes = SW_SIZES.clone();
        String dirPath = System.getProperty("user.dir") + File.separator + "multiscreen" + File.separator + "src"
                + File.separator + "main" + File.separator + "res";
        File dirRes = new File(dirPath);
        if (!dirRes.exists()) {
            dirRes.mkdirs();
        }

        for (int j = 0; j < sizes.length; j++) {
            File dirValues;
            if (0 < sizes[j]) {
                dirValues = new File(dirPath + File.separator + "values-sw" + (int) sizes[j] + "dp");
            } else {
                // the default "values" folder uses a base width of 187dp
                sizes[j] = 187.0f;
                dirValues = new File(dirPath + File.separator + "values");
            }

            if (!dirValues.exists()) {
                dirValues.mkdirs();
            }

            // Any existing file is deleted and recreated, so each run fully replaces its contents.
            File fileDimens = new File(dirValues, "dimens_base.xml");
            if (fileDimens.exists() && fileDimens.isFile()) {
                fileDimens.delete();
            }
            try {
                fileDimens.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            StringBuilder dimenContent = new StringBuilder();
            dimenContent.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            dimenContent.append("<resources>\n");
            for (int i = MIN_DP; i <= MAX_DP_WIDTH; i++) { // 生成宽度dp
                dimenContent.append('\t');
                if (i < 0) {
                    dimenContent.append("<dimen name=\"dp_n");
                    dimenContent.append(Math.abs(i));
                } else {
                    dimenContent.append("<dimen name=\"dp_");
                    dimenContent.append(i);
                }

                dimenContent.append("\">");
                // Locale.US keeps the decimal point whatever the machine's locale.
                dimenContent.append(String.format(Locale.US, "%.2f", i * (sizes[j] / BASE_WIDTH_DP)));
                dimenContent.append("dp");
                dimenContent.append("</dimen>\n");
            }

            // Half a dp, scaled the same way; at sw 600 it is 0.5 * 600 / 375 = 0.80dp.
            dimenContent.append("\t<dimen name=\"dp_05\">");
            dimenContent.append(String.format(Locale.US, "%.2f", 0.5f * (sizes[j] / BASE_WIDTH_DP)));
            dimenContent.append("dp");
            dimenContent.append("</dimen>\n");

            dimenContent.append("</resources>");
            try {
                PrintWriter pw = new PrintWriter(new FileOutputStream(fileDimens));
                pw.print(dimenContent.toString());
                pw.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
