package signin.internal;

import android.os.Parcel;

import binder.ParcelCodec;
import binder.RemoteStub;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import connection.ConnectionInfo;

public abstract class SignInCallbacksStub extends RemoteStub implements SignInCallbacks {

    public SignInCallbacksStub() {
        // This interface name must equal the one the sending side writes for ISignInCallbacks.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Each case reads its arguments in the order the sender writes them: code 3 reads
        // ConnectionInfo before SignInResponse, and code 7 reads Status before the account.
        switch (code) {
            case 3:
                ConnectionInfo result = ParcelCodec.readTyped(data, ConnectionInfo.CREATOR);
                SignInResponse response = ParcelCodec.readTyped(data, SignInResponse.CREATOR);
                break;
            case 4:
            case 6:
                Status status = ParcelCodec.readTyped(data, Status.CREATOR);
                break;
            case 7:
                Status signInStatus = ParcelCodec.readTyped(data, Status.CREATOR);
                GoogleSignInAccount account = ParcelCodec.readTyped(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onValidateAccount(ParcelCodec.readTyped(data, ValidateAccountResponse.CREATOR));
                break;
            case 9:
                AuthScopesResult scopesResult = ParcelCodec.readTyped(data, AuthScopesResult.CREATOR);
                break;
            // Unknown codes return false and write nothing to the reply.
            default:
                return false;
        }

        reply.writeNoException();
        return true;
    }
}
