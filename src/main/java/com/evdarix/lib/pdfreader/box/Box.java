/*
 * Turns one box entry of a page's box file into hit-test geometry and file locations. The
 * constructor reads the entry map, scales the box rectangle by the page size held in PageBoxes
 * into page fractions, picks an icon from an external image or from the box type, and places an
 * optional icon rectangle relative to the box centre. Resource paths are re-rooted under the
 * content item's resources folder, and the uri points either at an HTML5 zip or at a file under
 * content/boxes. getHtml5Directory unzips that zip into the app cache on its first call.
 */
package com.evdarix.lib.pdfreader.box;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.evdarix.lib.pdfreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;

public final class Box
{
    // === CONSTANTES ===
    private static final String TAG = Box.class.getSimpleName();

    // === CHAMPS MEMBRES ===
    private final PageBoxes pageBoxes;
    /**
     * Raw entry map from the box file; numbers are read through their string form, so Integer,
     * Double or String values all parse.
     */
    private final Map<String, Object> data;
    private final String type;
    private final String contentUrl;
    private final String apiKey;
    private final Uri uri;
    private final int iconResId;
    private final String iconPath;
    private final String thumbnailPath;
    /**
     * Box bounds as fractions of the page size, in the same space as the find methods' x and y.
     */
    private final RectF rect;
    /**
     * Position and size in box-file units, before scaling by the page size.
     */
    private final float left;
    private final float top;
    private final float width;
    private final float height;
    private final float iconWidth;
    private final float iconHeight;
    private final float iconOffsetX;
    private final float iconOffsetY;
    /**
     * Icon position and size as fractions of the box; set only when the entry has MLIconOffset.
     */
    private final RectF iconOffsetRect;
    /**
     * Icon bounds as page fractions, centred on the box centre moved by the offset; null without
     * MLIconOffset.
     */
    private final RectF iconRect;

    private final String html5ZipPath;
    private final String html5Root;

    /**
     * Unzipped HTML5 directory, set by the first getHtml5Directory call on a box with a zip.
     */
    private File cacheFile;

    // === CONSTRUCTEURS ===
    public Box( final PageBoxes pageBoxes, final Map<String, Object> data )
    {
        this.pageBoxes = pageBoxes;
        this.data = data;

        contentUrl = ( String ) this.data.get( "MLBoxContentURL" );

        Map<String, Object> rect = ( Map<String, Object> ) this.data.get( "MLBoxRect" );

        if( rect != null )
        {
            // Appending "" turns any number or string into text for Float.valueOf; a missing key
            // gives "null" and throws NumberFormatException.
            left = Float.valueOf( rect.get( "MLBoxLeft" ) + "" );
            top = Float.valueOf( rect.get( "MLBoxTop" ) + "" );
            width = Float.valueOf( rect.get( "MLBoxWidth" ) + "" );
            height = Float.valueOf( rect.get( "MLBoxHeight" ) + "" );
        }
        else
        {
            // Without MLBoxRect the box sits at the page origin with zero size.
            left = 0;
            top = 0;
            width = 0;
            height = 0;
        }

        // The page size must already be parsed by PageBoxes: a 1000x1500 page with left 100, top
        // 300, width 200 and height 150 gives rect (0.1, 0.2, 0.3, 0.3).
        float relLeft = left / this.pageBoxes.getPageWidth();
        float relTop = top / this.pageBoxes.getPageHeight();
        float relWidth = width / this.pageBoxes.getPageWidth();
        float relHeight = height / this.pageBoxes.getPageHeight();

        this.rect = new RectF( relLeft, relTop, relLeft + relWidth, relTop + relHeight );

        type = ( String ) this.data.get( "MLBoxType" );

        if( this.data.containsKey( "MLIconExternalImage" ) )
        {
            String iconImage = ( String ) this.data.get( "MLIconExternalImage" );

            // Everything after the last "resources/" is kept and placed under the content item's
            // resources folder, so "x/resources/img/a.png" becomes the item path plus
            // "/resources/img/a.png"; without the marker the whole string is used.
            String[] splitContent = iconImage.split( "resources/" );
            String resource = splitContent[ splitContent.length - 1 ];

            this.iconPath = this.pageBoxes.getContentItem().getUri().getPath() + "/resources/" + resource;
            // An external image leaves iconResId at 0, the same value as a type with no built-in
            // icon.
            this.iconResId = 0;
        }
        else
        {
            // type must not be null here, since switching on a null String throws; PageBoxes only
            // builds boxes whose MLBoxType is set. Unknown types get 0.
            switch( type )
            {
                case "audio":
                    iconResId = R.drawable.ic_volume_up_black_60dp;
                    break;

                case "video":
                case "video-youtube":
                case "video-dailymotion":
                    iconResId = R.drawable.ic_play_circle_filled_black_60dp;
                    break;

                case "slideshow":
                    iconResId = R.drawable.ic_linked_camera_black_60dp;
                    break;

                case "link":
                    iconResId = R.drawable.ic_insert_link_black_60dp;
                    break;

                default:
                    iconResId = 0;
                    break;
            }

            iconPath = null;
        }

        // Icon size is in box-file units; a missing value gives 0.
        if( this.data.containsKey( "MLIconWidth" ) )
            iconWidth = Float.valueOf( this.data.get( "MLIconWidth" ) + "" );
        else
            iconWidth = 0;

        if( this.data.containsKey( "MLIconHeight" ) )
            iconHeight = Float.valueOf( this.data.get( "MLIconHeight" ) + "" );
        else
            iconHeight = 0;

        if( this.data.containsKey( "MLIconOffset" ) )
        {
            final Map<String, Object> offset = ( Map<String, Object> ) this.data.get( "MLIconOffset" );

            // The offset is in box-file units, like the box size it is divided by below.
            iconOffsetX = Float.valueOf( offset.get( "MLIconOffsetLeft" ) + "" );
            iconOffsetY = Float.valueOf( offset.get( "MLIconOffsetTop" ) + "" );

            // On met offset et size en proportion de la boîte
            float relOffsetLeft = iconOffsetX / width;
            float relOffsetTop = iconOffsetY / height;
            float relOffsetRight = relOffsetLeft + iconWidth / width;
            float relOffsetBottom = relOffsetTop + iconHeight / height;

            iconOffsetRect = new RectF( relOffsetLeft, relOffsetTop, relOffsetRight, relOffsetBottom );

            // On calcule l'offset rect relativement au centre de la boîte
            float boxWidth = this.rect.right - this.rect.left;
            float boxHeight = this.rect.bottom - this.rect.top;

            float boxCenterX = this.rect.right - boxWidth / 2;
            float boxCenterY = this.rect.bottom - boxHeight / 2;

            // These locals shadow the fields and hold the icon size in page fractions: its share
            // of the box times the box size.
            float iconWidth = ( relOffsetRight - relOffsetLeft ) * boxWidth;
            float iconHeight = ( relOffsetBottom - relOffsetTop ) * boxHeight;

            // The icon centre is the box centre moved by the offset measured in box sizes. With
            // the box above (200x150 units, rect 0.1, 0.2, 0.3, 0.3), offset 20, -15 and icon
            // 40x30: iconOffsetRect is (0.1, -0.1, 0.3, 0.1), the box centre (0.2, 0.25), the icon
            // centre (0.22, 0.24) and iconRect (0.20, 0.23, 0.24, 0.25). A zero box width or
            // height turns these divisions into Infinity or NaN.
            float iconOffsetCenterX = relOffsetLeft * boxWidth + boxCenterX;
            float iconOffsetCenterY = relOffsetTop * boxHeight + boxCenterY;

            iconRect = new RectF( iconOffsetCenterX - iconWidth / 2, iconOffsetCenterY - iconHeight / 2,
                    iconOffsetCenterX + iconWidth / 2, iconOffsetCenterY + iconHeight / 2 );
        }
        else
        {
            // Without an offset iconRect stays null, even when an icon size was given.
            iconOffsetX = 0;
            iconOffsetY = 0;
            iconRect = null;
            iconOffsetRect = null;
        }

        if( this.data.containsKey( "MLBoxThumbnail" ) )
        {
            String thumbnail = ( String ) this.data.get( "MLBoxThumbnail" );

            // Same re-rooting under the resources folder as the external icon path.
            String[] splitContent = thumbnail.split( "resources/" );
            String resource = splitContent[ splitContent.length - 1 ];

            this.thumbnailPath = this.pageBoxes.getContentItem().getUri().getPath() + "/resources/" + resource;
        }
        else
            thumbnailPath = null;

        if( this.data.containsKey( "MLBoxAPIKey" ) )
            apiKey = ( String ) this.data.get( "MLBoxAPIKey" );
        else
            apiKey = null;

        if( this.data.containsKey( "MLBoxHtml5Zip" ) )
        {
            String zipPath = ( String ) this.data.get( "MLBoxHtml5Zip" );

            // Same re-rooting under the resources folder as the icon path.
            String[] splitContent = zipPath.split( "resources/" );
            String resource = splitContent[ splitContent.length - 1 ];

            html5ZipPath = this.pageBoxes.getContentItem().getUri().getPath() + "/resources/" + resource;
            // With an HTML5 zip the uri is the zip itself, otherwise contentUrl under content/boxes.
            uri = Uri.parse( "file://" + FilenameUtils.normalize( html5ZipPath ) );
        }
        else
        {
            html5ZipPath = null;
            uri = Uri.parse( "file://" + FilenameUtils.normalize( new File( this.pageBoxes.getContentItem().getUri().getPath()
                    + "/content/boxes", contentUrl ).getAbsolutePath() ) );
        }

        if( this.data.containsKey( "MLHtml5Root" ) )
            html5Root = ( String ) this.data.get( "MLHtml5Root" );
        else
            html5Root = null;
    }

    // === ACCESSEURS ===
    public String getType()
    {
        return type;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public Uri getUri()
    {
        return uri;
    }

    public String getIconPath()
    {
        return iconPath;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public RectF getRect()
    {
        // Returns a copy, so a caller can change it without moving the box.
        return new RectF( rect );
    }

    public RectF getIconRect()
    {
        return new RectF( iconRect );
    }

    public String getHtml5ZipPath()
    {
        return html5ZipPath;
    }

    public String getHtml5Root()
    {
        return html5Root;
    }

    public File getHtml5Directory( Context context )
    {
        // Unzips on the first call only, into the app cache directory under this box's hashCode,
        // which Box does not override, so each Box instance gets its own directory; a null Locale
        // keeps the number unlocalised. cacheFile is set even when unzipping failed, so later
        // calls return the same directory without retrying. A box without a zip gets null.
        if( cacheFile == null && html5ZipPath != null )
        {
            String directoryFile = String.format( ( Locale ) null, "%s/%s", context.getCacheDir().getAbsolutePath(), this.hashCode() );
            unzip( new File( html5ZipPath ), new File( directoryFile ) );

            cacheFile = new File( directoryFile );
        }

        return cacheFile;
    }

    // === METHODES PRIVEES ===
    private List<File> unzip( File zipFile, File targetDirectory )
    {
        // Returns the files written; when an IOException stops extraction it is printed and the
        // files written before it are returned.
        List<File> extractedFiles = new ArrayList<>();

        try
        {
            // A plain file in the way is deleted so the directory can be created.
            if( !targetDirectory.isDirectory() )
            {
                if( targetDirectory.isFile() )
                    targetDirectory.delete();

                targetDirectory.mkdirs();
            }
            byte[] buffer = new byte[ 1024 ];

            ZipInputStream zis = new ZipInputStream( new FileInputStream( zipFile ) );

            // get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();

            // The trailing separator keeps a sibling path such as /cache/12345 from passing the
            // prefix check for /cache/1234.
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;

            while( ze != null )
            {
                String fileName = ze.getName();
                File newFile = new File( targetDirectory + File.separator + fileName );

                // ignore entries that would end up outside the target directory
                if( !newFile.getCanonicalPath().startsWith( targetPath ) )
                {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                System.out.println( "file unzip : " + newFile.getAbsoluteFile() );

                // A folder entry is made as a folder, for the files inside it that follow.
                if( ze.isDirectory() )
                {
                    newFile.mkdirs();
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                //create all non exists folders
                //else you will hit FileNotFoundException for compressed folder
                new File( newFile.getParent() ).mkdirs();

                // openOutputStream also creates missing parent folders and overwrites an existing
                // file.
                FileOutputStream fos = FileUtils.openOutputStream( newFile );

                int length;

                // Copies in 1 KB chunks until read reports the end of the current entry.
                while( ( length = zis.read( buffer ) ) > 0 )
                {
                    fos.write( buffer, 0, length );
                }

                fos.close();
                extractedFiles.add( newFile );
                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            zis.close();

            System.out.println( "Done" );

        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        return extractedFiles;
    }
}
