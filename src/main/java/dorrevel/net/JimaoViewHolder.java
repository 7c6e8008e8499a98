/*
 * Caches the child views of one thread row, so the adapter looks them up once when a row is
 * inflated and reuses them through the row's tag; each field starts null until it is filled.
 */
package dorrevel.net;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class JimaoViewHolder 
{
    public TextView jimaoFrom;
    public TextView jimaoBody;
    public ImageView image;
    public ImageView imgEnc;
    public CheckBox checkbox;
    public TextView jimaoDate;
    
    public JimaoViewHolder() {
        jimaoFrom = null;
        jimaoBody = null;
        image = null;
        imgEnc = null;
        checkbox = null;
        jimaoDate = null;        
    }    
}
