package kr.co.callalin.npaccount.auth.result;

/**
 * The answer to NXPAgreeTermsWithoutUpdateToyTokenRequest: result.npToken, as NXToyAgreeTermResult.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyAgreeTermResult {
}
