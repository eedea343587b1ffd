/*
 * Decides whether a token record needs refreshing. An empty token counts as expired; otherwise
 * issue time plus lifetime is compared, in seconds, with now plus one hour.
 */
package token.validity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.hibernation.Logger;
import token.TokenRecord;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class TokenValidator {

	public static final long ONE_HOUR_SECONDS = TimeUnit.HOURS.toSeconds(1);
	public static final Pattern TOKEN_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");

	public static TokenValidator instance;

	public final Logger store;

	public TokenValidator(Logger store) {
		this.store = store;
	}

	public final boolean isExpired(@NonNull TokenRecord record) {
		if (TextUtils.isEmpty(record.token)) {
			return true;
		}
		// if we are within one hour of expiration, refresh
		long expirationTime = record.issuedAt + record.expiresIn;
		long nowPlusOneHour = ONE_HOUR_SECONDS + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		return expirationTime < nowPlusOneHour;
	}
}
