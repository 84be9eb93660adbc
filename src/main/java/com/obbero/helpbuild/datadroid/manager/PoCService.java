/*
 * Runs one background request per incoming Intent by reading an integer worker type from it,
 * choosing the matching worker class and handing it the whole Intent. When a worker's static
 * start(intent) returns, its result goes back through the inherited sendSuccess together with the
 * same Intent. When a worker throws, the exception is logged and sorted into one of two inherited
 * reply paths, sendConnexionFailure or sendDataFailure, sometimes with a Bundle of details. The
 * class keeps no state between requests apart from constants, so each call depends only on the
 * Intent it receives. The integer constants are the contract with whoever builds the Intents.
 */
package com.obbero.helpbuild.datadroid.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.helpbuild.worker.AddGroupWorker;
import com.obbero.helpbuild.worker.AddHelpWorker;
import com.obbero.helpbuild.worker.AddressBookWorker;
import com.obbero.helpbuild.worker.AndroidVersionWorker;
import com.obbero.helpbuild.worker.BeVerifyWorker;
import com.obbero.helpbuild.worker.ChangeInfoWorker;
import com.obbero.helpbuild.worker.CheckCodeWorker;
import com.obbero.helpbuild.worker.ClassNewsListWorker;
import com.obbero.helpbuild.worker.CommentListWorker;
import com.obbero.helpbuild.worker.ContactsNewsListWorker;
import com.obbero.helpbuild.worker.CreateGroupWorker;
import com.obbero.helpbuild.worker.DelVerifyWorker;
import com.obbero.helpbuild.worker.DeleteNewsWorker;
import com.obbero.helpbuild.worker.DoLoginWorker;
import com.obbero.helpbuild.worker.ExitGroupWorker;
import com.obbero.helpbuild.worker.FriendListWorker;
import com.obbero.helpbuild.worker.GetBIZBWorker;
import com.obbero.helpbuild.worker.GetCodeWorker;
import com.obbero.helpbuild.worker.GetGroupUsersWorker;
import com.obbero.helpbuild.worker.GetNewPwdWorker;
import com.obbero.helpbuild.worker.GetNoReadInfoWorker;
import com.obbero.helpbuild.worker.GetPwdCodeWorker;
import com.obbero.helpbuild.worker.GetStatementWorker;
import com.obbero.helpbuild.worker.GroupNameWorker;
import com.obbero.helpbuild.worker.ICommentsWorker;
import com.obbero.helpbuild.worker.IEnshrineWorker;
import com.obbero.helpbuild.worker.IReleaseWorker;
import com.obbero.helpbuild.worker.KeyListWorker;
import com.obbero.helpbuild.worker.NewFriendsWorker;
import com.obbero.helpbuild.worker.NewsDetailWorker;
import com.obbero.helpbuild.worker.NewsInfoWorker;
import com.obbero.helpbuild.worker.NewsListWorker;
import com.obbero.helpbuild.worker.OtherInfoWorker;
import com.obbero.helpbuild.worker.OtherNewsListWorker;
import com.obbero.helpbuild.worker.RegisterWorker;
import com.obbero.helpbuild.worker.SearchListWorker;
import com.obbero.helpbuild.worker.SearchUserWorker;
import com.obbero.helpbuild.worker.SetCommentWorker;
import com.obbero.helpbuild.worker.SetDeviceTokenWorker;
import com.obbero.helpbuild.worker.SetEnshrineWorker;
import com.obbero.helpbuild.worker.SetFriendWorker;
import com.obbero.helpbuild.worker.SetNewsWorker;
import com.obbero.helpbuild.worker.SetVipWorker;
import com.obbero.helpbuild.worker.StartPicWorker;
import com.obbero.helpbuild.worker.UnSetCommentWorker;
import com.obbero.helpbuild.worker.UnSetEnshrineWorker;
import com.obbero.helpbuild.worker.UnSetFriendWorker;
import com.obbero.helpbuild.worker.UserInfoWorker;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class PoCService extends WorkerService {

    /**
     * Holds the simple class name, "PoCService", and serves as the tag for every Log.e call in the
     * exception handlers.
     */
    private static final String LOG_TAG = PoCService.class.getSimpleName();


    /**
     * Worker type codes run from 1 to 48 with no gaps, and every value is distinct. A duplicate
     * value would stop the switch below from compiling, because case labels must be distinct
     * constants. Renumbering a constant sends any Intent that still carries the old number to a
     * different worker, or to no worker at all.
     */
    public static final int WORKER_TYPE_FRIENDLIST = 1;
    public static final int WORKER_TYPE_GETCODE = 2;
    public static final int WORKER_TYPE_CHECKCODE = 3;
    public static final int WORKER_TYPE_REGISTER = 4;
    public static final int WORKER_TYPE_SETDEVICETOKEN = 5;
    public static final int WORKER_TYPE_DOLOGIN = 6;
    public static final int WORKER_TYPE_GETPWDCODE =7;
    public static final int WORKER_TYPE_GETNEWPWD =8;
    public static final int WORKER_TYPE_NEWSLIST =9;
    public static final int WORKER_TYPE_CLASSNEWSLIST =10;
    public static final int WORKER_TYPE_NEWSDETAIL =11;
    public static final int WORKER_TYPE_COMMENTLIST =12;
    public static final int WORKER_TYPE_KEYLIST =13;
    public static final int WORKER_TYPE_SEARCHLIST =14;
    public static final int WORKER_TYPE_SETFRIEND =15;
    public static final int WORKER_TYPE_UNSETFRIEND =16;
    public static final int WORKER_TYPE_SETENSHRINE =17;
    public static final int WORKER_TYPE_UNSETENSHRINE =18;
    public static final int WORKER_TYPE_SETCOMMENT =19;
    public static final int WORKER_TYPE_UNSETCOMMENT =20;
    public static final int WORKER_TYPE_DELETENEWS =21;
    public static final int WORKER_TYPE_USERINFO =22;
    public static final int WORKER_TYPE_OTHERINFO =23;
    public static final int WORKER_TYPE_OTHERNEWSLIST =24;
    public static final int WORKER_TYPE_IRELEASE =25;
    public static final int WORKER_TYPE_NEWSINFO =26;
    public static final int WORKER_TYPE_ICOMMENTS =27;
    public static final int WORKER_TYPE_IENSHRINE =28;
    public static final int WORKER_TYPE_CHANGEINFO =29;
    public static final int WORKER_TYPE_SETVIP =30;
    public static final int WORKER_TYPE_SETNEWS =31;
    public static final int WORKER_TYPE_ADDRESSBOOK =32;
    public static final int WORKER_TYPE_NEWFRIENDS =33;
    public static final int WORKER_TYPE_BEVERIFY =34;
    public static final int WORKER_TYPE_CONSTACTS_NEWSLIST =35;
    public static final int WORKER_TYPE_DELVERIFY =36;
    public static final int WORKER_TYPE_CREATEGROUP =37;
    public static final int WORKER_TYPE_ADDGROUP =38;
    public static final int WORKER_TYPE_EXITGROUP =39;
    public static final int WORKER_TYPE_GETGROUPUSERS =40;
    public static final int WORKER_TYPE_STARTPIC =41;
    public static final int WORKER_TYPE_ADDHELP =42;
    public static final int WORKER_TYPE_GETNOREADINFO =43;
    public static final int WORKER_TYPE_GETSTATEMENT =44;
    public static final int WORKER_TYPE_GETBIZB =45;
    public static final int WORKER_TYPE_SEARCHUSER =46;
    public static final int WORKER_TYPE_GROUPNAME =47;
    /**
     * Adding a request type takes three matching pieces: a new constant here, an import of its
     * worker, and a case in onHandleIntent that passes the worker's result to sendSuccess.
     */
    public static final int WORKER_TYPE_ANDROIDVERSION = 48;

    /**
     * This value, 5, is the only thing this class passes to its WorkerService superclass, through
     * the constructor below.
     */
    private static final int MAX_THREADS = 5;

    /**
     * The constructor takes no arguments and fixes the superclass setting at MAX_THREADS, so
     * callers cannot choose a different value.
     */
    public PoCService() {
        super(MAX_THREADS);
    }

    /**
     * Each Intent is fully handled inside this call, and the worker runs synchronously within it.
     * Exactly one send method runs for any recognised type: sendSuccess when start returns, or one
     * failure method when start throws. Because the method declares no checked exceptions, every
     * checked exception a worker's start declares must be one of those caught below, or the class
     * will not compile.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // getIntExtra returns the default, -1, when the worker-type extra is absent. No case uses
        // -1, so an Intent without the extra ends up at the default branch.
        int workerType = intent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);

        try {
            // The switch only dispatches; each case passes the same Intent both to the worker and
            // to sendSuccess, so the reply goes out against the request that produced it.
            switch (workerType) {
                case WORKER_TYPE_FRIENDLIST:
                    // If FriendListWorker.start throws, sendSuccess is never reached, and control
                    // jumps to the first catch clause that matches the exception type. Every case
                    // below follows this same rule.
                    sendSuccess(intent,FriendListWorker.start(intent));
                    break;
                case WORKER_TYPE_GETCODE:
                    sendSuccess(intent,GetCodeWorker.start(intent));
                    break;
                case WORKER_TYPE_CHECKCODE:
                    sendSuccess(intent,CheckCodeWorker.start(intent));
                    break;
                case WORKER_TYPE_REGISTER:
                    sendSuccess(intent,RegisterWorker.start(intent));
                    break;
                case WORKER_TYPE_SETDEVICETOKEN:
                    sendSuccess(intent,SetDeviceTokenWorker.start(intent));
                    break;
                case WORKER_TYPE_DOLOGIN:
                    // Success is reported only after start has returned, so whatever the login
                    // worker returns is what the caller receives.
                    sendSuccess(intent,DoLoginWorker.start(intent));
                    //WORKER_TYPE_DOLOGIN
                    break;
                case WORKER_TYPE_GETPWDCODE:
                    //WORKER_TYPE_GETPWDCODE
                    sendSuccess(intent,GetPwdCodeWorker.start(intent));
                    break;
                case WORKER_TYPE_GETNEWPWD:
                    //WORKER_TYPE_GETNEWPWD
                    sendSuccess(intent,GetNewPwdWorker.start(intent));
                    break;
                case WORKER_TYPE_NEWSLIST:
                    //WORKER_TYPE_NEWSLIST
                    sendSuccess(intent,NewsListWorker.start(intent));
                    break;
                case WORKER_TYPE_CLASSNEWSLIST:
                    //WORKER_TYPE_CLASSNEWSLIST
                    sendSuccess(intent,ClassNewsListWorker.start(intent));
                    break;
                case WORKER_TYPE_NEWSDETAIL:
                    //WORKER_TYPE_NEWSDETAIL
                    sendSuccess(intent,NewsDetailWorker.start(intent));
                    break;
                case WORKER_TYPE_COMMENTLIST:
                    //WORKER_TYPE_COMMENTLIST
                    sendSuccess(intent,CommentListWorker.start(intent));
                    break;
                case WORKER_TYPE_KEYLIST:
                    //WORKER_TYPE_KEYLIST
                    sendSuccess(intent,KeyListWorker.start(intent));
                    break;
                case WORKER_TYPE_SEARCHLIST:
                    //WORKER_TYPE_SEARCHLIST
                    sendSuccess(intent,SearchListWorker.start(intent));
                    break;
                case WORKER_TYPE_SETFRIEND:
                    //WORKER_TYPE_SETFRIEND
                    sendSuccess(intent,SetFriendWorker.start(intent));
                    break;
                case WORKER_TYPE_UNSETFRIEND:
                    //WORKER_TYPE_UNSETFRIEND
                    sendSuccess(intent,UnSetFriendWorker.start(intent));
                    break;
                case WORKER_TYPE_SETENSHRINE:
                    //WORKER_TYPE_SETENSHRINE
                    sendSuccess(intent,SetEnshrineWorker.start(intent));
                    break;
                case WORKER_TYPE_UNSETENSHRINE:
                    //WORKER_TYPE_UNSETENSHRINE
                    sendSuccess(intent,UnSetEnshrineWorker.start(intent));
                    break;
                case WORKER_TYPE_SETCOMMENT:
                    //WORKER_TYPE_SETCOMMENT
                    sendSuccess(intent,SetCommentWorker.start(intent));
                    break;
                case WORKER_TYPE_UNSETCOMMENT:
                    //WORKER_TYPE_UNSETCOMMENT
                    sendSuccess(intent,UnSetCommentWorker.start(intent));
                    break;
                case WORKER_TYPE_DELETENEWS:
                    //WORKER_TYPE_DELETENEWS
                    sendSuccess(intent,DeleteNewsWorker.start(intent));
                    break;
                case WORKER_TYPE_USERINFO:
                    //WORKER_TYPE_USERINFO
                    sendSuccess(intent, UserInfoWorker.start(intent));
                    break;
                case WORKER_TYPE_OTHERINFO:
                    //WORKER_TYPE_OTHERINFO
                    sendSuccess(intent,OtherInfoWorker.start(intent));
                    break;
                case WORKER_TYPE_OTHERNEWSLIST:
                    //WORKER_TYPE_OTHERNEWSLIST
                    sendSuccess(intent,OtherNewsListWorker.start(intent));
                    break;
                case WORKER_TYPE_IRELEASE:
                    //WORKER_TYPE_IRELEASE
                    sendSuccess(intent,IReleaseWorker.start(intent));
                    break;
                case WORKER_TYPE_NEWSINFO:
                    //WORKER_TYPE_NEWSINFO
                    sendSuccess(intent,NewsInfoWorker.start(intent));
                    break;
                case WORKER_TYPE_ICOMMENTS:
                    //WORKER_TYPE_ICOMMENTS
                    sendSuccess(intent,ICommentsWorker.start(intent));
                    break;
                case WORKER_TYPE_IENSHRINE:
                    //WORKER_TYPE_IENSHRINE
                    sendSuccess(intent,IEnshrineWorker.start(intent));
                    break;
                case WORKER_TYPE_CHANGEINFO:
                    //WORKER_TYPE_CHANGEINFO
                    sendSuccess(intent,ChangeInfoWorker.start(intent));
                    break;
                case WORKER_TYPE_SETVIP :
                    //WORKER_TYPE_SETVIP
                    sendSuccess(intent,SetVipWorker.start(intent));
                    break;
                case WORKER_TYPE_SETNEWS :
                    //WORKER_TYPE_SETNEWS
                    sendSuccess(intent,SetNewsWorker.start(intent));
                    break;
                case WORKER_TYPE_ADDRESSBOOK :
                    //WORKER_TYPE_ADDRESSBOOK
                    sendSuccess(intent,AddressBookWorker.start(intent));
                    break;
                case WORKER_TYPE_NEWFRIENDS :
                    //WORKER_TYPE_NEWFRIENDS
                    sendSuccess(intent,NewFriendsWorker.start(intent));
                    break;
                case WORKER_TYPE_BEVERIFY :
                    //WORKER_TYPE_BEVERIFY
                    sendSuccess(intent,BeVerifyWorker.start(intent));
                    break;
                // The case label keeps the constant's spelling, CONSTACTS, while the worker it
                // starts is ContactsNewsListWorker.
                case WORKER_TYPE_CONSTACTS_NEWSLIST :
                    //WORKER_TYPE_CONSTACTS_NEWSLIST
                    sendSuccess(intent,ContactsNewsListWorker.start(intent));
                    break;
                case WORKER_TYPE_DELVERIFY:
                    sendSuccess(intent,DelVerifyWorker.start(intent));
                    break;
                // The group cases, from 37 to 40, each start their own worker class. None of them
                // shares state with another through this service.
                case WORKER_TYPE_CREATEGROUP:
                    sendSuccess(intent, CreateGroupWorker.start(intent));
                    break;
                case WORKER_TYPE_ADDGROUP:
                    sendSuccess(intent, AddGroupWorker.start(intent));
                    break;
                case WORKER_TYPE_EXITGROUP:
                    sendSuccess(intent, ExitGroupWorker.start(intent));
                    break;
                case WORKER_TYPE_GETGROUPUSERS:
                    sendSuccess(intent, GetGroupUsersWorker.start(intent));
                    break;
                case WORKER_TYPE_STARTPIC:
                    sendSuccess(intent, StartPicWorker.start(intent));
                    break;
                case WORKER_TYPE_ADDHELP:
                    sendSuccess(intent, AddHelpWorker.start(intent));
                    break;
                case WORKER_TYPE_GETNOREADINFO:
                    sendSuccess(intent,GetNoReadInfoWorker.start(intent));
                    break;
                case WORKER_TYPE_GETSTATEMENT:
                    sendSuccess(intent, GetStatementWorker.start(intent));
                    break;
                case WORKER_TYPE_GETBIZB:
                    sendSuccess(intent, GetBIZBWorker.start(intent));
                    break;
                case WORKER_TYPE_SEARCHUSER:
                    sendSuccess(intent,SearchUserWorker.start(intent));
                    break;
                case WORKER_TYPE_GROUPNAME:
                    sendSuccess(intent,GroupNameWorker.start(intent));
                    break;
                // The last case, type 48, covers the highest defined code. Any larger value falls
                // through to the default branch.
                case WORKER_TYPE_ANDROIDVERSION:
                    sendSuccess(intent,AndroidVersionWorker.start(intent));
                    break;

                // This branch covers -1 and any number outside 1 to 48. No send method runs here,
                // so the caller receives neither a success nor a failure for that Intent.
                default:
                    // Unknown worker types are ignored.
                    break;
            }
        } catch (IllegalStateException exception) {
            // IllegalStateException extends RuntimeException. It has to be caught here, before the
            // RuntimeException handler at the end; otherwise that later handler would report it as
            // a data failure, and placing the broader catch first would not compile. In this
            // handler it counts as a connection failure, sent with no Bundle.
            Log.e(LOG_TAG, "IllegalStateException", exception);
            sendConnexionFailure(intent, null);
        }catch (IOException exception) {
            Log.e(LOG_TAG, "IOException", exception);
            // This is the only handler that sends the exception object itself. It is stored as a
            // Serializable under the key "IOException", so the receiver can read the cause from
            // the failure Bundle by that key.
            Bundle bundle = new Bundle();
            bundle.putSerializable("IOException", exception);
            sendConnexionFailure(intent, bundle);
        } catch (URISyntaxException exception) {
            // A URISyntaxException is reported through the connection path, but, unlike
            // IOException, no details are attached.
            Log.e(LOG_TAG, "URISyntaxException", exception);
            sendConnexionFailure(intent, null);
        } catch (RestClientException exception) {
            Log.e(LOG_TAG, "RestClientException", exception);
            // The Bundle carries only the integer that getErrorStatus returns, under the key
            // "errorStatus". The exception object is not attached.
            Bundle bundle = new Bundle();
            bundle.putInt("errorStatus", exception.getErrorStatus());
            sendConnexionFailure(intent, bundle);
        } catch (ParserConfigurationException exception) {
            // Parser and JSON errors go to sendDataFailure rather than sendConnexionFailure, which
            // keeps problems with the returned content separate from problems reaching it.
            Log.e(LOG_TAG, "ParserConfigurationException", exception);
            sendDataFailure(intent, null);
        } catch (JSONException exception) {
            // JSONException is handled exactly like ParserConfigurationException: the exception is
            // logged and a data failure is sent with a null Bundle.
            Log.e(LOG_TAG, "JSONException", exception);
            sendDataFailure(intent, null);

        } catch (RuntimeException exception) {
            // This handler catches every unchecked exception not already handled above, such as a
            // NullPointerException thrown inside a worker, and reports it as a data failure.
            // Errors are not RuntimeExceptions, so they pass through uncaught and no reply is
            // sent.
            Log.e(LOG_TAG, "RuntimeException", exception);
            sendDataFailure(intent, null);
        }
    }
}
