/*
 * Static helpers that drive the collection screen. They keep the index of the displayed ghost,
 * move it with wrap-around or jump to the newest ghost, and redraw every view from
 * GhostCollection.ghosts. The methods read GhostsCollectionActivity.instance, so the activity must
 * be created with its layout set first.
 */
package com.eltato.realghostdetector;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GhostsCollectionList {
    //Index of the ghost shown in the collection
    static int currentGhostIndex = 0;
    //Directory where we save previews of each ghost
    public static final String ghostsPreviewsDir = "ghost previews";

    //Move to another ghost, wrapping around at both ends
    public static void swipe(float delta){
        if(GhostCollection.ghosts.size() == 0) return;

        // The float delta is truncated to int, so only whole steps move the index.
        currentGhostIndex = (int) (currentGhostIndex + delta);
        // For example, with 3 ghosts, index 0 and delta −1, the remainder is −1 and the next line
        // adds 3, giving 2. Index 2 with delta +1 gives 3 % 3 = 0.
        currentGhostIndex %= GhostCollection.ghosts.size();
        if(currentGhostIndex < 0)currentGhostIndex += GhostCollection.ghosts.size();

        showCurrentGhost();
    }

    //Select and show the most recently scanned ghost
    public static void setAsCurrentAndShowTheLastGhost(){
        // Without this check an empty list would set the index to −1.
        if(GhostCollection.ghosts.size() == 0) return;

        currentGhostIndex = GhostCollection.ghosts.size()-1;
        showCurrentGhost();
    }

    //Required to hide left/right pointer if fewer than two ghosts are scanned
    public static void setArrowLayoutParamsWidthAndHeight(View arrow, int width, int height){
        // The cast requires the arrow's parent to be a LinearLayout.
        LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        arrowLayoutParams.width = width;
        arrowLayoutParams.height = height;
        arrow.setLayoutParams(arrowLayoutParams);
    }

    //Show the current ghost's photo, print, number, name and info
    public static void showCurrentGhost(){
        GhostsCollectionActivity instance = GhostsCollectionActivity.instance;
        TextView ghostInfoLeftTextView = instance.findViewById(R.id.ghostInfoLeft);
        TextView ghostInfoRightTextView = instance.findViewById(R.id.ghostInfoRight);
        TextView ghostTitleTextView = instance.findViewById(R.id.ghostTitle);
        ImageView ghostImageView = instance.findViewById(R.id.bgPhoto);
        ImageView ghostPrintImageView = instance.findViewById(R.id.ghostPrint);
        TextView ghostNumberTextView = instance.findViewById(R.id.ghostNumber);
        TextView ghostVoiceTextView = instance.findViewById(R.id.ghostVoiceTextView);
        View arrowLeft = instance.findViewById(R.id.arrowLeft);
        View arrowRight = instance.findViewById(R.id.arrowRight);

        // A size of 0 hides the arrows when fewer than two ghosts exist.
        int wrapContentOrHidden = (GhostCollection.ghosts.size() > 1) ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;

        setArrowLayoutParamsWidthAndHeight(arrowLeft, wrapContentOrHidden, wrapContentOrHidden);
        setArrowLayoutParamsWidthAndHeight(arrowRight, wrapContentOrHidden, wrapContentOrHidden);

        View[] ghostVisibilityViews = new View[4];
        ghostVisibilityViews[0] = instance.findViewById(R.id.ghostPrintWrapper);
        ghostVisibilityViews[1] = instance.findViewById(R.id.ghostVoiceButton);
        ghostVisibilityViews[2] = instance.findViewById(R.id.ghostInfoLeft);
        ghostVisibilityViews[3] = instance.findViewById(R.id.ghostInfoRight);

        for(View v: ghostVisibilityViews){
            // Uses INVISIBLE rather than GONE, so the empty screen keeps the same layout.
            v.setVisibility((GhostCollection.ghosts.size() != 0) ? View.VISIBLE : View.INVISIBLE);
        }

        if(GhostCollection.ghosts.size() == 0){
            ghostVoiceTextView.setText("Scan ghosts using this ghost detector");
            ghostTitleTextView.setText("You have 0 scanned ghosts");
            ghostNumberTextView.setText("0/0");
            return;
        }else{
            ghostVoiceTextView.setText("Simulate voice");
        }

        // Requires currentGhostIndex to be less than the list size; the list calls above keep it
        // in range.
        ghostNumberTextView.setText((currentGhostIndex+1)+"/"+ GhostCollection.ghosts.size());

        GhostCollection.ScannedGhost ghost = GhostCollection.ghosts.get(currentGhostIndex);

        ghostTitleTextView.setText(ghost.ghostName);
        ghostInfoLeftTextView.setText(ghost.getInfoStringLeft());
        ghostInfoRightTextView.setText(ghost.getInfoStringRight());
        // The photo is decoded from the previews folder under PhotoTaker's images directory, using
        // the file name stored with the ghost.
        ghostImageView.setImageBitmap(BitmapFactory.decodeFile(PhotoTaker.getImagesDir()+ghostsPreviewsDir+"/"+ghost.previewFilename));
        ghostPrintImageView.setImageBitmap(ghost.getGhostPrint());
    }
}
