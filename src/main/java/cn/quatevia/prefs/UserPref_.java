package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPref_
    extends SharedPreferencesHelper
{


    public UserPref_(Context context) {
        super(context.getSharedPreferences("UserPref", 4));
    }

    public UserPrefEditor_ edit() {
        return new UserPrefEditor_(getSharedPreferences());
    }

    public StringPrefField username() {
        return stringField("username", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public StringPrefField height() {
        return stringField("height", "");
    }

    public StringPrefField regDT() {
        return stringField("regDT", "");
    }

    public StringPrefField weight() {
        return stringField("weight", "");
    }

    public StringPrefField gender() {
        return stringField("gender", "");
    }

    public StringPrefField avatar() {
        return stringField("avatar", "");
    }

    public StringPrefField district() {
        return stringField("district", "");
    }

    public StringPrefField province() {
        return stringField("province", "");
    }

    public StringPrefField city() {
        return stringField("city", "");
    }

    public StringPrefField county() {
        return stringField("county", "");
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    public StringPrefField age() {
        return stringField("age", "");
    }

    public StringPrefField birthday() {
        return stringField("birthday", "");
    }

    public StringPrefField realName() {
        return stringField("realName", "");
    }

    public StringPrefField corporation() {
        return stringField("corporation", "");
    }

    public StringPrefField department() {
        return stringField("department", "");
    }

    public StringPrefField bmi() {
        return stringField("bmi", "22.5");
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public StringPrefField sleepTime() {
        return stringField("sleepTime", "");
    }

    public StringPrefField sportNum() {
        return stringField("sportNum", "3000");
    }

    public StringPrefField userId() {
        return stringField("userId", "");
    }

    public BooleanPrefField isHaveMessage() {
        return booleanField("isHaveMessage", false);
    }

    public StringPrefField qqToken() {
        return stringField("qqToken", "");
    }

    public StringPrefField qqOpenid() {
        return stringField("qqOpenid", "");
    }

    public static final class UserPrefEditor_
        extends EditorHelper<UserPrefEditor_>
    {


        UserPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPrefEditor_> username() {
            return stringField("username");
        }

        public StringPrefEditorField<UserPrefEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<UserPrefEditor_> accessToken() {
            return stringField("accessToken");
        }

        public StringPrefEditorField<UserPrefEditor_> height() {
            return stringField("height");
        }

        public StringPrefEditorField<UserPrefEditor_> regDT() {
            return stringField("regDT");
        }

        public StringPrefEditorField<UserPrefEditor_> weight() {
            return stringField("weight");
        }

        public StringPrefEditorField<UserPrefEditor_> gender() {
            return stringField("gender");
        }

        public StringPrefEditorField<UserPrefEditor_> avatar() {
            return stringField("avatar");
        }

        public StringPrefEditorField<UserPrefEditor_> district() {
            return stringField("district");
        }

        public StringPrefEditorField<UserPrefEditor_> province() {
            return stringField("province");
        }

        public StringPrefEditorField<UserPrefEditor_> city() {
            return stringField("city");
        }

        public StringPrefEditorField<UserPrefEditor_> county() {
            return stringField("county");
        }

        public StringPrefEditorField<UserPrefEditor_> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<UserPrefEditor_> age() {
            return stringField("age");
        }

        public StringPrefEditorField<UserPrefEditor_> birthday() {
            return stringField("birthday");
        }

        public StringPrefEditorField<UserPrefEditor_> realName() {
            return stringField("realName");
        }

        public StringPrefEditorField<UserPrefEditor_> corporation() {
            return stringField("corporation");
        }

        public StringPrefEditorField<UserPrefEditor_> department() {
            return stringField("department");
        }

        public StringPrefEditorField<UserPrefEditor_> bmi() {
            return stringField("bmi");
        }

        public StringPrefEditorField<UserPrefEditor_> mobile() {
            return stringField("mobile");
        }

        public StringPrefEditorField<UserPrefEditor_> sleepTime() {
            return stringField("sleepTime");
        }

        public StringPrefEditorField<UserPrefEditor_> sportNum() {
            return stringField("sportNum");
        }

        public StringPrefEditorField<UserPrefEditor_> userId() {
            return stringField("userId");
        }

        public BooleanPrefEditorField<UserPrefEditor_> isHaveMessage() {
            return booleanField("isHaveMessage");
        }

        public StringPrefEditorField<UserPrefEditor_> qqToken() {
            return stringField("qqToken");
        }

        public StringPrefEditorField<UserPrefEditor_> qqOpenid() {
            return stringField("qqOpenid");
        }

    }

}
