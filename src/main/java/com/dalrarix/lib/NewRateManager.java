/*
 * Shows a star-rating dialog and sends the user on by the chosen score: five stars lead to a
 * dialog that can open the app's store page, and one to four stars lead to a feedback checklist,
 * with tracking events sent at each step. showRate builds the first dialog and stores its star
 * views, tip labels and rate button in fields. StarClickListener changes the rating field and the
 * star images, then updateRatingView redraws the tips and button from that rating, so showRate
 * must run before any star is clicked. The caller's listener is told how the flow ended, and
 * nothing is shown for an Indonesian locale.
 */
package com.dalrarix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import unnamed.AppAlertDialog;
import unnamed.LifecycleListener;
import unnamed.EventTracker;
import unnamed.MarketUtils;

public class NewRateManager {

  private ImageButton star1;
  private ImageButton star2;
  private ImageButton star3;
  private ImageButton star4;
  private ImageButton star5;

  private TextView rateTip;
  private TextView rateResultTip;
  private Button rateButton;

  /**
   * Current score, from 0 (nothing picked) to 5. Only StarClickListener changes it, and showRate
   * does not reset it, so a value left by an earlier dialog on the same instance carries over.
   */
  private int rating = 0;

  public NewRateManager() {
  }

  public NewRateManager(String s) {
  }

  /**
   * Checks the JVM default locale first and reads the locale in the resources' configuration only
   * when the default does not match, so either one matching is enough; a null configuration counts
   * as no match.
   */
  public static boolean isIndonesian(Context context) {
    boolean isInIndonesian = isIndonesianLocale(Locale.getDefault());
    if (!isInIndonesian) {
      Configuration cfg = context.getResources().getConfiguration();
      return cfg != null && isIndonesianLocale(cfg.locale);
    }
    return isInIndonesian;
  }

  /**
   * Matches a country code of "ID" in any case, or else a language code that starts with "in" once
   * lowercased. For example, language "en" with country "ID" matches by country, and language "in"
   * with no country matches by language. A null locale or any exception while reading it gives
   * false.
   */
  private static boolean isIndonesianLocale(Locale locale) {
    try {
      if (locale != null) {
        String countryCode = locale.getCountry();
        String languageCode = locale.getLanguage();
        if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("ID")) {
          return true;
        } else //noinspection RedundantIfStatement
          if (!TextUtils.isEmpty(languageCode) && languageCode.toLowerCase().startsWith("in")) {
            return true;
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns without showing anything for an Indonesian locale. Otherwise it logs a show event,
   * inflates the rating layout into a dialog and wires its buttons and stars. Any exception during
   * setup is reported through sendException and printed rather than thrown, so the caller then
   * gets no dialog and no listener callback.
   */
  public void showRate(final Context context, final LifecycleListener listener) {
    try {
      if (isIndonesian(context)) {
        return;
      }

      EventTracker.getInstance().sendEvent(context, "AppRate_new", "Show", "", null);

      final AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context);

      View view = LayoutInflater.from(context).inflate(R.layout.lib_dialog_rate, null);
      builder.setView(view);

      // The dialog is created before the listeners are set so the click handlers below can capture
      // and dismiss it.
      final Dialog dialog = builder.create();

      rateTip = view.findViewById(R.id.rate_tip);
      rateResultTip = view.findViewById(R.id.rate_result_tip);

      Button cancelButton = view.findViewById(R.id.btn_cancel);
      cancelButton.setText(context.getString(R.string.lib_new_five_stars_close).toUpperCase());
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // In this dialog only the cancel button calls the listener, with onStop; the rate button
          // passes the listener on to the next dialog instead.
          EventTracker.getInstance().sendEvent(context, "AppRate_new", "Show", "cancle", null);
          dialog.dismiss();
          if (listener != null) {
            listener.onStop();
          }
        }
      });

      rateButton = view.findViewById(R.id.btn_rate);
      // The rate button starts disabled and in the same color that the reset branch of
      // updateRatingView uses, so it cannot be pressed until a star is picked.
      rateButton.setEnabled(false);
      rateButton.setTextColor(0xffBDBDBD);
      rateButton.setText(context.getString(R.string.lib_rate).toUpperCase());
      rateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          // Only a rating of 5 opens the review dialog; every lower value opens the feedback
          // dialog.
          if (rating > 4) {
            showReviewDialog(context, listener);
          } else {
            showFeedbackDialog(context, listener);
          }
        }
      });


      star1 = view.findViewById(R.id.rate_star_1);
      star2 = view.findViewById(R.id.rate_star_2);
      star3 = view.findViewById(R.id.rate_star_3);
      star4 = view.findViewById(R.id.rate_star_4);
      star5 = view.findViewById(R.id.rate_star_5);

      // One shared listener serves all five stars and tells them apart by view id, so the star
      // fields must be assigned before any click arrives.
      StarClickListener starClickListener = new StarClickListener();
      star1.setOnClickListener(starClickListener);
      star2.setOnClickListener(starClickListener);
      star3.setOnClickListener(starClickListener);
      star4.setOnClickListener(starClickListener);
      star5.setOnClickListener(starClickListener);

      dialog.show();
    } catch (Exception e) {
      EventTracker.getInstance().sendException(context, "NewRateManager/showRate", e, false);
      e.printStackTrace();
    }
  }

  /**
   * Redraws the tip area and rate button from the current rating. Ratings 1 and 2 color the result
   * text one way and 3 to 5 another. A non-zero rating hides the prompt, shows the result and
   * enables the button, while 0 restores the prompt and disables the button. animate is true only
   * on the first pick after 0, so later changes between non-zero ratings swap the text in place.
   */
  private void updateRatingView(Context context, boolean animate) {
    if (rating != 0) {
      String tip = "";
      switch (rating) {
        case 1:
          tip = context.getString(R.string.lib_rate_hate_it);
          rateResultTip.setTextColor(0xFFFD6376);
          break;
        case 2:
          tip = context.getString(R.string.lib_rate_dislike);
          rateResultTip.setTextColor(0xFFFD6376);
          break;
        case 3:
          tip = context.getString(R.string.lib_rate_it_is_ok);
          rateResultTip.setTextColor(0xFF009688);
          break;
        case 4:
          tip = context.getString(R.string.lib_rate_like_it);
          rateResultTip.setTextColor(0xFF009688);
          break;
        case 5:
          tip = context.getString(R.string.lib_rate_love_it);
          rateResultTip.setTextColor(0xFF009688);
          break;
      }
      // Because tip starts empty, a rating outside 1 to 5 would show an empty result text.
      rateResultTip.setText(tip);

      if (animate) {
        // The prompt slides left by its own width while the result slides in from its own width to
        // 0, both over 600 ms.
        TranslateAnimation tipOutAnimation = new TranslateAnimation(0, -rateTip.getWidth(), 0, 0);
        tipOutAnimation.setDuration(600);
        rateTip.startAnimation(tipOutAnimation);

        TranslateAnimation resultInAnimation = new TranslateAnimation(rateResultTip.getWidth(), 0, 0, 0);
        resultInAnimation.setDuration(600);
        resultInAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Visibility and the enabled button are applied only when the slide-in ends, so the
            // button stays disabled for those 600 ms.
            rateTip.setVisibility(View.INVISIBLE);
            rateResultTip.setVisibility(View.VISIBLE);
            rateButton.setEnabled(true);
            rateButton.setTextColor(0xFF009688);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
        rateResultTip.startAnimation(resultInAnimation);

      } else {
        rateTip.setVisibility(View.INVISIBLE);
        rateResultTip.setVisibility(View.VISIBLE);
        rateButton.setEnabled(true);
        rateButton.setTextColor(0xFF009688);
      }
    } else {
      rateTip.setVisibility(View.VISIBLE);
      rateResultTip.setVisibility(View.INVISIBLE);
      rateButton.setEnabled(false);
      rateButton.setTextColor(0xffBDBDBD);
    }
  }

  /**
   * Second step for a five-star rating. The rate button dismisses the dialog, logs a review event,
   * opens the app through MarketUtils and calls onStart; cancel calls onStop and logs a no-review
   * event. Setup exceptions are reported under their own tag and are not thrown.
   */
  private void showReviewDialog(final Context context, final LifecycleListener listener) {
    try {
      EventTracker.getInstance().sendEvent(context, "AppRate_new", "Like", "", null);
      final AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context);

      View view = LayoutInflater.from(context).inflate(R.layout.lib_dialog_rate_to_google_play, null);
      builder.setView(view);

      final Dialog dialog = builder.create();

      Button cancelButton = view.findViewById(R.id.btn_cancel);
      cancelButton.setText(context.getString(R.string.lib_cancel).toUpperCase());
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          if (listener != null) {
            listener.onStop();
          }
          EventTracker.getInstance().sendEvent(context, "AppRate_new", "Like", "NoReview", null);
        }
      });

      Button reviewButton = view.findViewById(R.id.btn_rate);
      reviewButton.setText(context.getString(R.string.lib_rate_on_google).toUpperCase());
      reviewButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          EventTracker.getInstance().sendEvent(context, "AppRate_new", "Like", "Review", null);
          MarketUtils.openAppInMarket(context);
          if (listener != null) {
            listener.onStart();
          }
        }
      });

      dialog.show();
    } catch (Exception e) {
      EventTracker.getInstance().sendException(context, "NewRateManager/asdForReview", e, false);
      e.printStackTrace();
    }
  }

  /**
   * Second step for ratings below five. Cancel calls onStop. Submit sends one event per checked
   * box, then calls onResume if at least one is checked, or else sends a "nothing checked" event
   * and calls onPause. For example, with boxes 2 and 5 checked it sends the feedback event and two
   * option events, then calls onResume.
   */
  private void showFeedbackDialog(final Context context, final LifecycleListener listener) {
    try {
      EventTracker.getInstance().sendEvent(context, "AppRate_new", "DoNotLike", "", null);

      final AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context);

      View view = LayoutInflater.from(context).inflate(R.layout.lib_dialog_rate_feedback, null);
      builder.setView(view);
      final Dialog dialog = builder.create();

      // The checkboxes are final so the submit handler reads their state at click time.
      final CheckBox option1 = view.findViewById(R.id.feedback_option_1);
      final CheckBox option2 = view.findViewById(R.id.feedback_option_2);
      final CheckBox option3 = view.findViewById(R.id.feedback_option_3);
      final CheckBox option4 = view.findViewById(R.id.feedback_option_4);
      final CheckBox option5 = view.findViewById(R.id.feedback_option_5);

      Button cancelButton = view.findViewById(R.id.btn_cancel);
      cancelButton.setText(context.getString(R.string.lib_cancel).toUpperCase());
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          if (listener != null) {
            listener.onStop();
          }
          EventTracker.getInstance().sendEvent(context, "AppRate_new", "DoNotLike", "NoFeedback", null);
        }
      });

      Button submitButton = view.findViewById(R.id.btn_submit);
      submitButton.setText(context.getString(R.string.lib_five_stars_submit).toUpperCase());
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          EventTracker.getInstance().sendEvent(context, "AppRate_new", "DoNotLike", "Feedback", null);

          if (option1.isChecked()) {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "bad design", null);
          }

          if (option2.isChecked()) {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "no function", null);
          }

          if (option3.isChecked()) {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "not easy to use", null);
          }

          if (option4.isChecked()) {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "too complicated", null);
          }
          if (option5.isChecked()) {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "bad translation", null);
          }

          if (option1.isChecked() || option2.isChecked() || option3.isChecked() || option4.isChecked() || option5.isChecked()) {
            if (listener != null) {
              listener.onResume();
            }
          } else {
            EventTracker.getInstance().sendEvent(context, "AppRate_new", "feeback_option", "nothing checked", null);
            if (listener != null) {
              listener.onPause();
            }
          }
        }
      });

      dialog.show();
    } catch (Exception e) {
      EventTracker.getInstance().sendException(context, "NewRateManager/askForFeedback", e, false);
      e.printStackTrace();
    }
  }


  /**
   * Clicking star n when the rating is already n lowers it to n - 1 and dims only star n, since
   * stars 1 to n - 1 are already lit. Any other click sets the rating to n, lights stars 1 to n
   * and dims the rest. For example, at rating 3 clicking star 3 gives 2, while clicking star 5
   * gives 5 with all lit. animate is set only when leaving 0, and every branch ends with
   * updateRatingView.
   */
  private class StarClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      boolean animate = false;
      int id = view.getId();
      if (id == R.id.rate_star_1) {
        // Clicking star 1 at rating 1 is the only way back to 0, which sends updateRatingView to
        // its reset branch.
        if (rating == 1) {
          rating = 0;
          star1.setImageResource(R.drawable.lib_rate_star);
        } else {
          if (rating == 0) {
            animate = true;
          }
          rating = 1;
          star1.setImageResource(R.drawable.lib_rate_star_on);
          star2.setImageResource(R.drawable.lib_rate_star);
          star3.setImageResource(R.drawable.lib_rate_star);
          star4.setImageResource(R.drawable.lib_rate_star);
          star5.setImageResource(R.drawable.lib_rate_star);
        }
        updateRatingView(view.getContext(), animate);
      } else if (id == R.id.rate_star_2) {
        if (rating == 2) {
          rating = 1;
          star2.setImageResource(R.drawable.lib_rate_star);
        } else {
          if (rating == 0) {
            animate = true;
          }
          rating = 2;
          star1.setImageResource(R.drawable.lib_rate_star_on);
          star2.setImageResource(R.drawable.lib_rate_star_on);
          star3.setImageResource(R.drawable.lib_rate_star);
          star4.setImageResource(R.drawable.lib_rate_star);
          star5.setImageResource(R.drawable.lib_rate_star);
        }
        updateRatingView(view.getContext(), animate);
      } else if (id == R.id.rate_star_3) {
        if (rating == 3) {
          rating = 2;
          star3.setImageResource(R.drawable.lib_rate_star);
        } else {
          if (rating == 0) {
            animate = true;
          }
          rating = 3;
          star1.setImageResource(R.drawable.lib_rate_star_on);
          star2.setImageResource(R.drawable.lib_rate_star_on);
          star3.setImageResource(R.drawable.lib_rate_star_on);
          star4.setImageResource(R.drawable.lib_rate_star);
          star5.setImageResource(R.drawable.lib_rate_star);
        }
        updateRatingView(view.getContext(), animate);
      } else if (id == R.id.rate_star_4) {
        if (rating == 4) {
          rating = 3;
          star4.setImageResource(R.drawable.lib_rate_star);
        } else {
          if (rating == 0) {
            animate = true;
          }
          rating = 4;
          star1.setImageResource(R.drawable.lib_rate_star_on);
          star2.setImageResource(R.drawable.lib_rate_star_on);
          star3.setImageResource(R.drawable.lib_rate_star_on);
          star4.setImageResource(R.drawable.lib_rate_star_on);
          star5.setImageResource(R.drawable.lib_rate_star);
        }
        updateRatingView(view.getContext(), animate);
      } else if (id == R.id.rate_star_5) {
        if (rating == 5) {
          rating = 4;
          star5.setImageResource(R.drawable.lib_rate_star);
        } else {
          if (rating == 0) {
            animate = true;
          }
          rating = 5;
          star1.setImageResource(R.drawable.lib_rate_star_on);
          star2.setImageResource(R.drawable.lib_rate_star_on);
          star3.setImageResource(R.drawable.lib_rate_star_on);
          star4.setImageResource(R.drawable.lib_rate_star_on);
          star5.setImageResource(R.drawable.lib_rate_star_on);
        }
        updateRatingView(view.getContext(), animate);
      }
    }
  }
}
