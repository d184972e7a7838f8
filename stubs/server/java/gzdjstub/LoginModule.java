package gzdjstub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * login.module: log in (account and password give the user with a fresh token), SMS codes for the
 * forgotten password (written to the log, not sent), password reset and change, and the avatar
 * upload.
 */
public class LoginModule extends Module {
    /** The last code sent to each mobile; a code is used up by a successful reset. */
    private final Map<String, String> mSmsCodes = new HashMap<>();

    public LoginModule(StubServer server) {
        super(server, "login");
        method("login", this::login);
        method("getSmsCode", this::getSmsCode);
        method("resetPwd", this::resetPwd);
        method("updatePwd", this::updatePwd);
        method("uploadHeadImg", this::uploadHeadImg);
    }

    @Override
    protected void load(JsonObject data) {
        mSmsCodes.clear();
    }

    /** The last code sent to that mobile, or null (none sent, or used up by a reset). */
    public String lastSmsCode(String mobile) {
        return mSmsCodes.get(mobile);
    }

    private Envelope login(Req req) {
        String account = req.need("userAccount", "请输入用户名");
        String password = req.need("passWord", "请输入密码");
        UserRec u = state().userByAccount(account.trim());
        if (u == null || !password.equals(u.password)) {
            return error("用户名或密码错误");
        }
        return ok(userBean(u, state().newToken(u)));
    }

    private Envelope getSmsCode(Req req) {
        String mobile = req.need("mobile", "请输入手机号码").trim();
        if (state().userByMobile(mobile) == null) {
            return error("该手机号码未注册");
        }
        String code = state().randomDigits(6);
        mSmsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok().withMsg("验证码已发送");
    }

    private Envelope resetPwd(Req req) {
        String mobile = req.need("mobile", "请输入手机号码").trim();
        String newPwd = req.need("newPwd", "请输入新密码");
        String smsCode = req.need("smsCode", "请输入验证码").trim();
        UserRec u = state().userByMobile(mobile);
        if (u == null) {
            return error("该手机号码未注册");
        }
        if (!smsCode.equals(mSmsCodes.get(mobile))) {
            return error("验证码错误");
        }
        u.password = newPwd;
        mSmsCodes.remove(mobile);
        return ok().withMsg("密码重置成功");
    }

    private Envelope updatePwd(Req req) {
        UserRec u = currentUser(req);
        String userCode = req.get("userCode");
        if (userCode != null && !userCode.equals(u.userCode) && !userCode.equals(u.account)) {
            return error("用户信息不匹配");
        }
        String oldPwd = req.need("oldPwd", "请输入原密码");
        String newPwd = req.need("newPwd", "请输入新密码");
        if (!oldPwd.equals(u.password)) {
            return error("原密码错误");
        }
        u.password = newPwd;
        return ok().withMsg("密码修改成功");
    }

    private Envelope uploadHeadImg(Req req) {
        UserRec u = currentUser(req);
        Req.Upload picture = req.file("picture");
        if (picture == null || picture.getBytes().length == 0) {
            return error("请选择图片");
        }
        u.headImg = storeUpload(picture);
        return ok(u.headImg);
    }
}
