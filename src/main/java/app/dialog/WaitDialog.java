/*
 * Shows a message beside an animated view in a dialog with no title that the user cannot cancel,
 * for the length of a long operation. setMessage may be called before or after the dialog is
 * created. The text is kept in message and applied in onCreate, or written straight to the view
 * once it exists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.ids.AppResources;

public class WaitDialog
     extends Dialog
    {
     String message = null;
     TextView messageView = null;

     public WaitDialog(Context context)
        {
         super(context);
        }

     public void setMessage( String message ) {
         this.message = message;
         if ( messageView != null ) {
             messageView.setText( message );
            }
        }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         requestWindowFeature( Window.FEATURE_NO_TITLE );
         setContentView( AppResources.ResIds7F0B.resId2131427421 );
         // The back button and outside touches cannot close the dialog, so the caller must dismiss
         // it.
         setCancelable(false);
         if ( getWindow() != null ) {
             getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable( getContext(),
                                                                                     AppResources.ResIds7F07.resId2131165276 ));
            }

         messageView = findViewById( AppResources.ResIds7F08.resId2131230966 );
         if ( message != null  ) {
             messageView.setText( message );
            }

         // The animation starts once, when the dialog's views are first built.
         findViewById( AppResources.ResIds7F08.resId2131230965 ).startAnimation(AnimationUtils.loadAnimation(getContext(), AppResources.ResIds7F01.resId2130771996));
        }
    }
