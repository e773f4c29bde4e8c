/*
 * Lets the user enter a payment card. Saving turns the card into a Stripe token, sends the token
 * to the server and stores the user that the server returns, then closes. A card that cannot be
 * read or is declined shows the card error; a server failure goes through ErrorManager.
 */
package com.renvitor.patients.ui.activity;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestSaveStripeToken;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.ui.activity.CMDBaseActivity;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPaymentMethodActivity extends CMDBaseActivity {

    @BindView(R.id.edit_payment_card_number)
    EditText mCardNumber;

    @BindView(R.id.edit_payment_card_name)
    EditText mName;

    @BindView(R.id.edit_payment_card_until)
    EditText mExpirationDate;

    @BindView(R.id.edit_payment_ccv)
    EditText mCCV;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_edit_payment_method;
    }

    @Override
    protected void initUi() {
        mToolbarTitle.setText(R.string.option_edit_payment_method);
    }

    @OnClick(R.id.toolbar_btn_back)
    public void onClickOnBack() {
        onBackPressed();
    }

    /**
     * Reads the expiration date as "MM/YY" (for example "04/27" is April 2027) and asks Stripe
     * for a token of the card.
     */
    @OnClick(R.id.edit_payment_save)
    public void onClickOnSavePaymentMethod() {
        int month;
        int year;
        try {
            String[] date = mExpirationDate.getText().toString().trim().split("/");
            if (date.length != 2) {
                throw new NumberFormatException();
            }
            month = Integer.parseInt(date[0].trim());
            year = 2000 + Integer.parseInt(date[1].trim());
            if (month < 1 || month > 12) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            ErrorManager.showError(this, getString(R.string.error_payment_card));
            return;
        }

        Card card = new Card(mCardNumber.getText().toString().trim(), month, year, mCCV.getText().toString().trim());

        showProgressDialog(R.string.loading);
        new Stripe(this).createToken(card, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                dismissProgressDialog();
                ErrorManager.showError(EditPaymentMethodActivity.this, getString(R.string.error_payment_card));
            }

            @Override
            public void onSuccess(Token token) {
                saveToken(token.getId());
            }
        });
    }

    /**
     * Sends the card token to the server; the returned user keeps the password stored locally.
     */
    private void saveToken(String tokenId) {
        ApiClient.getServiceClient(this).saveStripeToken(UserManager.getInstance(this).getUser().getAccessToken(),
                new RequestSaveStripeToken(tokenId), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        user.setPassword(UserManager.getInstance(EditPaymentMethodActivity.this).getUser().getPassword());
                        UserManager.getInstance(EditPaymentMethodActivity.this).setUser(user);
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            Toast.makeText(EditPaymentMethodActivity.this, R.string.payment_method_saved_ok, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            ErrorManager.handleError(EditPaymentMethodActivity.this, error, getString(R.string.api_payment));
                        }
                    }
                });
    }
}
