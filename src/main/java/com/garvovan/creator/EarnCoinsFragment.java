/*
 * Shows the user's coin balance with custom fonts and opens CoinBoxActivity when the earn-coins
 * text is tapped. onCreateView binds the views and applies two typefaces loaded from assets.
 * onResume writes the balance from AppPrefs both here and into MenuActivity's static coinsText, so
 * a count changed in CoinBoxActivity appears on return.
 */
package com.garvovan.creator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class EarnCoinsFragment extends Fragment {

    TextView earnCoinText, coinsOwnedText, useCoinText, watermarkText;

    ImageView watermarkImage;
    AppPrefs settings;
    private TextView coinsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coin, container, false);


        settings =new AppPrefs(getActivity());

        earnCoinText=(TextView)view.findViewById(R.id.txtEarnCoin);
        coinsOwnedText =(TextView)view.findViewById(R.id.txtCoinYouHave);
        coinsText =(TextView)view.findViewById(R.id.txtCoins);
        useCoinText =(TextView)view.findViewById(R.id.txtUseCoin);
        watermarkText =(TextView)view.findViewById(R.id.txtWatermark);
        watermarkImage =(ImageView)view.findViewById(R.id.imageWatermark);


        // The menufont typeface goes on the balance and the earn-coins link; AndesCondensedBook
        // goes on the remaining labels.
        Typeface menu_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AndesCondensedBook.otf");
        Typeface menu_font_coins = Typeface.createFromAsset(getActivity().getAssets(), "fonts/menufont.otf");

        coinsText.setTypeface(menu_font_coins);
        earnCoinText.setTypeface(menu_font_coins);
        coinsOwnedText.setTypeface(menu_font);
        useCoinText.setTypeface(menu_font);
        watermarkText.setTypeface(menu_font);


        earnCoinText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(), CoinBoxActivity.class);
                        startActivity(intent);
                    }
                }
        );



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is set in onResume rather than onCreateView, so it updates after returning
        // from CoinBoxActivity; for example, a stored count of 12 shows as "12 Coins".
        coinsText.setText(settings.getCount() + " Coins");
        // MenuActivity.coinsText is a static view, so this needs MenuActivity to have set it
        // before this fragment resumes.
        MenuActivity.coinsText.setText(settings.getCount() + " Coins");

    }
}
