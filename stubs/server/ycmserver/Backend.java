/*
 * Stand-in for the ycm app's backend server, which cannot be had: its state and operations.
 * The state is the seed data file (seed.json) held in memory and changed by the operations that
 * call() dispatches on; each reply is {"ret":1,...} on success or
 * {"ret":0,"msg":...} when refused. Picture paths in the state are made absolute at reply time.
 */
package ycmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

class Backend {

    private static final String[] USER = {"id_user", "picture", "name_user", "garage_name", "garage_add", "tel",
            "email", "province", "city", "sex", "date_birth", "pointn", "level", "remark", "pointh"};
    private static final String[] USER_EDIT = {"name_user", "garage_name", "garage_add", "tel", "email", "province",
            "city", "sex", "remark", "date_birth"};
    private static final String[] GOODS = {"num_prize", "id_prize", "picture", "name_prize", "color", "manufacturer",
            "price", "size", "pattern", "spec", "point", "dispoint", "num", "InstructionsUse"};
    private static final String[] ORDER = {"order_no", "otype", "ptype", "state", "name_prize", "point_prize",
            "picture", "number", "orderDate", "points", "consignee", "consignee_add", "consignee_phone", "num_card",
            "pay_card", "express", "waybill_no", "remark"};
    private static final String[] ADDRESS = {"id_address", "name_user", "address", "telephone"};
    private static final String[] RECOMMEND = {"id_recommend", "name_user", "garage_name", "garage_add", "tel", "qq",
            "province", "city", "sex", "birthday", "checkState", "point", "createDate", "remark"};
    private static final String[] RECOMMEND_EDIT = {"name_user", "garage_name", "garage_add", "tel", "qq",
            "province", "city", "birthday"};
    private static final String[] WIN = {"id_drawrecord", "nameDraw", "prizeLevel", "namePrize", "createDate",
            "exchangeDate"};
    private static final String[] POINTS = {"id_points", "date", "point", "remark"};
    private static final String[] NEWS = {"id_roll", "name_roll", "content", "date_pub"};
    private static final String[] KNOWLEDGE = {"id_knowledge", "title", "content", "createDate"};
    private static final String[] CONTACT = {"id_contactus", "var_name", "tel", "remark", "call", "int_sort"};

    private final JSONObject db;
    private Random rng;
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;

    /** The request being answered (calls are serialised by the lock on this object). */
    private Map<String, String> params;
    private Map<String, byte[]> uploads;
    private String base;

    Backend(File seed, Long rngSeed) throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        rng = rngSeed == null ? null : new Random(rngSeed);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Answers one request; base is the server's own URL without the trailing slash. */
    synchronized String call(Map<String, String> params, Map<String, byte[]> uploads, String base) throws Exception {
        this.params = params;
        this.uploads = uploads;
        this.base = base;
        String t = p("t");
        switch (t) {
            case "Login": return login().toString();
            case "FindPassword": return findPassword().toString();
            case "UpdatePassword": return updatePassword().toString();
            case "UpdateUser": return updateUser().toString();
            case "UploadPic": return uploadPic().toString();
            case "ExchangeIntegral": return exchangeIntegral().toString();
            case "PointsRecord2": return pointsRecord().toString();
            case "ExchangePrizeList2": return goodsList().toString();
            case "AddShopCar": return addShopCar().toString();
            case "MyShopCar": return myShopCar().toString();
            case "UpdateShopCar": return updateShopCar().toString();
            case "DelShopCar": return delShopCar().toString();
            case "SubmitOrder": return submitOrder().toString();
            case "OrderList2": return orderList().toString();
            case "DeliveryAddress": return ok(all(rows("addresses", "id_user", p("id_user")), ADDRESS)).toString();
            case "AddDeliveryAddr": return addAddress().toString();
            case "UpdateDeliveryAddr": return updateAddress().toString();
            case "DelDeliveryAddr": return delAddress().toString();
            case "NowDrawActivities": return nowDraw().toString();
            case "Questionnaire": return questionnaire().toString();
            case "SubmitQuestionnaire": return submitQuestionnaire().toString();
            case "RotorLotteryDraw": return lotteryDraw().toString();
            case "WinningRecord": return winningRecord().toString();
            case "RecommendUser": return recommendUser().toString();
            case "UpdateRecommend": return updateRecommend().toString();
            case "MyRecommend2": return page(newest(rows("recommends", "id_user", p("id_user")), "createDate"), 10, RECOMMEND).toString();
            case "SysBulletin": return notices().toString();
            case "NewsBulletin2": return ok(all(rows("news", null, null), NEWS)).toString();
            case "KnowledgeSharing": return page(rows("knowledge", null, null), 10, KNOWLEDGE).toString();
            case "GetContactus": return ok(all(rows("contacts", null, null), CONTACT)).toString();
            default: return fail("未知的操作：" + t).toString();
        }
    }

    // ---- accounts ----

    private JSONObject login() throws JSONException {
        JSONObject u = find("users", "account", p("account"));
        if (u == null || !u.getString("password").equals(p("password")))
            return fail("账号或密码错误");
        return ok(copy(u, USER));
    }

    private JSONObject findPassword() throws JSONException {
        JSONObject u = find("users", "tel", p("phone"));
        if (u == null)
            return fail("该手机号没有注册会员");
        String password = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        u.put("password", password);
        System.out.println("[ycm server] SMS to " + p("phone") + ": 您的新密码为 " + password);
        return ok(null).put("msg", "新密码已通过短信发送到您的手机，请查收");
    }

    private JSONObject updatePassword() throws JSONException {
        JSONObject u = user();
        if (u == null || !u.getString("password").equals(p("oldpwd")))
            return fail("原密码错误");
        if (p("newpwd").length() < 6)
            return fail("新密码至少6位");
        u.put("password", p("newpwd"));
        return ok(null);
    }

    private JSONObject updateUser() throws JSONException {
        JSONObject u = user();
        if (u == null)
            return fail("用户不存在");
        if (missing("name_user", "tel"))
            return fail("姓名和手机号不能为空");
        for (String k : USER_EDIT)
            if (params.containsKey(k))
                u.put(k, p(k));
        return ok(null);
    }

    private JSONObject uploadPic() throws JSONException {
        JSONObject u = user();
        byte[] pic = uploads.get("pic");
        if (u == null || pic == null || pic.length == 0)
            return fail("头像上传失败");
        String name = "avatar_" + u.getString("id_user") + "_" + id() + (p("pic").endsWith(".png") ? ".png" : ".jpg");
        files.put(name, pic);
        u.put("picture", "/files/" + name);
        return ok(url(u.getString("picture")));
    }

    // ---- points ----

    private JSONObject exchangeIntegral() throws JSONException {
        JSONObject u = user();
        JSONObject code = find("codes", "code", p("code"));
        if (u == null)
            return fail("用户不存在");
        if (code == null)
            return fail("产品码" + p("code") + "不存在，请核对后重新输入");
        if (code.getBoolean("used"))
            return fail("产品码" + p("code") + "已被使用");
        code.put("used", true);
        int points = code.getInt("points");
        int total = u.getInt("pointh") + points;
        u.put("pointn", String.valueOf(u.getInt("pointn") + points));
        u.put("pointh", String.valueOf(total));
        u.put("level", total >= 5000 ? "4" : total >= 2000 ? "3" : total >= 500 ? "2" : "1");
        record(u, "G", points, "产品码积分：" + code.getString("name_chn"));
        return ok(new JSONObject().put("name_chn", code.getString("name_chn"))
                .put("text", "恭喜您获得" + points + "积分，当前可用积分" + u.getString("pointn") + "分"));
    }

    private JSONObject pointsRecord() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : rows("points", "id_user", p("id_user")))
            if (r.getString("type").equals(p("points_type")) && within(r.getString("date"), "begindate", "enddate"))
                rows.add(r);
        int size = num(p("pagesize"));
        return page(newest(rows, "date"), size > 0 ? size : 10, POINTS);
    }

    private void record(JSONObject u, String type, int point, String remark) throws JSONException {
        db.getJSONArray("points").put(new JSONObject().put("id_points", id()).put("id_user", u.getString("id_user"))
                .put("type", type).put("date", now()).put("point", String.valueOf(point)).put("remark", remark));
    }

    // ---- goods, cart, orders ----

    private JSONObject goodsList() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : rows("goods", null, null))
            if (g.getString("name_prize").toLowerCase().contains(p("keyword").trim().toLowerCase()))
                rows.add(g);
        return ok(all(rows, GOODS));
    }

    private JSONObject addShopCar() throws JSONException {
        JSONObject u = user();
        JSONObject g = find("goods", "num_prize", p("num_prize"));
        int n = num(p("number"));
        if (u == null || g == null)
            return fail("商品不存在");
        if (n < 1)
            return fail("数量不正确");
        JSONObject row = null;
        for (JSONObject r : rows("cart", "id_user", u.getString("id_user")))
            if (r.getString("num_prize").equals(g.getString("num_prize")) && r.getString("prize_type").equals("D"))
                row = r;
        int number = n + (row == null ? 0 : row.getInt("number"));
        if (number > g.getInt("num"))
            return fail(g.getInt("num") == 0 ? "该商品暂时缺货" : "库存不足，当前库存" + g.getInt("num"));
        if (row == null) {
            row = new JSONObject().put("id_shopcar", id()).put("id_user", u.getString("id_user"))
                    .put("num_prize", g.getString("num_prize")).put("prize_type", "D");
            db.getJSONArray("cart").put(row);
        }
        row.put("number", String.valueOf(number)).put("point", price(g));
        return ok(null);
    }

    private JSONObject myShopCar() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows("cart", "id_user", p("id_user"))) {
            JSONObject prize = prize(r.getString("num_prize"));
            out.put(copy(r, "id_shopcar", "point", "number", "num_prize", "prize_type")
                    .put("name_prize", prize.getString("name_prize")).put("prize", copy(prize, GOODS)));
        }
        return ok(out);
    }

    private JSONObject updateShopCar() throws JSONException {
        String[] ids = p("id_shopcars").split(","), nums = p("nums").split(",");
        if (ids.length != nums.length)
            return fail("参数有误");
        for (int i = 0; i < ids.length; i++) {
            JSONObject r = find("cart", "id_shopcar", ids[i]);
            if (r == null)
                return fail("购物车中没有该商品");
            if (r.getString("prize_type").equals("C"))
                return fail("奖品数量不能修改");
            if (num(nums[i]) < 1 || num(nums[i]) > prize(r.getString("num_prize")).getInt("num"))
                return fail("数量不正确或库存不足");
        }
        for (int i = 0; i < ids.length; i++)
            find("cart", "id_shopcar", ids[i]).put("number", String.valueOf(num(nums[i])));
        return ok(null);
    }

    private JSONObject delShopCar() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : p("id_shopcars").split(","))
            if (!id.isEmpty()) {
                JSONObject r = find("cart", "id_shopcar", id);
                if (r == null)
                    return fail("购物车中没有该商品");
                rows.add(r);
            }
        if (rows.isEmpty())
            return fail("请选择要删除的商品");
        for (JSONObject r : rows)
            remove("cart", r);
        return ok(null);
    }

    /** prize_data is "num_prize|point|number,..."; point 0 orders a lottery prize (a "C" cart row). */
    private JSONObject submitOrder() throws JSONException {
        JSONObject u = user();
        if (u == null)
            return fail("用户不存在");
        if (missing("consignee", "consignee_add", "consignee_phone"))
            return fail("请选择收货地址");
        List<JSONObject> goods = new ArrayList<>(), cartRows = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        int cost = 0;
        for (String item : p("prize_data").split(",")) {
            String[] f = item.split("\\|");
            if (f.length != 3 || num(f[2]) < 1)
                return fail("订单数据有误");
            String type = num(f[1]) == 0 ? "C" : "D";
            JSONObject row = null;
            for (JSONObject r : rows("cart", "id_user", u.getString("id_user")))
                if (r.getString("num_prize").equals(f[0]) && r.getString("prize_type").equals(type) && !cartRows.contains(r))
                    row = r;
            JSONObject g = type.equals("C") ? (row == null ? null : prize(f[0])) : find("goods", "num_prize", f[0]);
            if (g == null)
                return fail(type.equals("C") ? "没有可兑换的奖品" : "商品不存在");
            if (type.equals("D") && g.getInt("num") < num(f[2]))
                return fail(g.getString("name_prize") + "库存不足");
            goods.add(g);
            cartRows.add(row);
            numbers.add(num(f[2]));
            cost += type.equals("C") ? 0 : Integer.parseInt(price(g)) * num(f[2]);
        }
        if (cost > u.getInt("pointn"))
            return fail("积分不足：本次需要" + cost + "积分，您的可用积分为" + u.getString("pointn"));
        u.put("pointn", String.valueOf(u.getInt("pointn") - cost));
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.get(i), row = cartRows.get(i);
            int n = numbers.get(i);
            boolean prize = row != null && row.getString("prize_type").equals("C");
            String point = prize ? "0" : price(g);
            if (prize) {
                find("drawrecords", "id_drawrecord", row.getString("id_drawrecord")).put("exchangeDate", now());
            } else {
                g.put("num", g.getInt("num") - n);
                record(u, "P", Integer.parseInt(point) * n, "积分兑换：" + g.getString("name_prize") + " x" + n);
            }
            if (row != null)
                remove("cart", row);
            db.getJSONArray("orders").put(new JSONObject().put("id_user", u.getString("id_user"))
                    .put("order_no", "YCM" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id())
                    .put("otype", prize ? "C" : "D").put("ptype", "S").put("state", "N")
                    .put("name_prize", g.getString("name_prize")).put("point_prize", point)
                    .put("picture", g.getString("picture")).put("number", String.valueOf(n)).put("orderDate", now())
                    .put("points", String.valueOf(Integer.parseInt(point) * n)).put("consignee", p("consignee"))
                    .put("consignee_add", p("consignee_add")).put("consignee_phone", p("consignee_phone"))
                    .put("num_card", "").put("pay_card", "").put("express", "").put("waybill_no", "")
                    .put("remark", p("remark")));
        }
        return ok(null);
    }

    private JSONObject orderList() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        String keyword = p("keyword").trim();
        for (JSONObject o : rows("orders", "id_user", p("id_user")))
            if (matches(o, "otype") && matches(o, "ptype") && matches(o, "state")
                    && within(o.getString("orderDate"), "beginDate", "endDate")
                    && (o.getString("name_prize").contains(keyword) || o.getString("order_no").contains(keyword)))
                rows.add(o);
        return page(newest(rows, "orderDate"), 10, ORDER);
    }

    private boolean matches(JSONObject o, String key) throws JSONException {
        return p(key).isEmpty() || p(key).equals(o.getString(key));
    }

    /** The points a good costs: its discount price unless that is absent or "0". */
    private static String price(JSONObject g) throws JSONException {
        String dis = g.isNull("dispoint") ? "0" : g.getString("dispoint");
        return dis.isEmpty() || dis.equals("0") ? g.getString("point") : dis;
    }

    /** A good of the catalogue or a prize of a draw, by num_prize. */
    private JSONObject prize(String numPrize) throws JSONException {
        JSONObject g = find("goods", "num_prize", numPrize);
        for (JSONObject d : rows("draws", null, null))
            for (int i = 0; g == null && i < d.getJSONArray("prizes").length(); i++)
                if (d.getJSONArray("prizes").getJSONObject(i).getString("num_prize").equals(numPrize))
                    g = d.getJSONArray("prizes").getJSONObject(i);
        return g;
    }

    // ---- addresses ----

    private JSONObject addAddress() throws JSONException {
        if (user() == null)
            return fail("用户不存在");
        if (missing("name_user", "address", "telephone"))
            return fail("请填写完整的收货信息");
        db.getJSONArray("addresses").put(copyParams(new JSONObject().put("id_address", id())
                .put("id_user", p("id_user")), "name_user", "address", "telephone"));
        return ok(null);
    }

    private JSONObject updateAddress() throws JSONException {
        JSONObject a = find("addresses", "id_address", p("id_address"));
        if (a == null)
            return fail("收货地址不存在");
        if (missing("name_user", "address", "telephone"))
            return fail("请填写完整的收货信息");
        copyParams(a, "name_user", "address", "telephone");
        return ok(null);
    }

    private JSONObject delAddress() throws JSONException {
        JSONObject a = find("addresses", "id_address", p("id_address"));
        if (a == null)
            return fail("收货地址不存在");
        remove("addresses", a);
        return ok(null);
    }

    // ---- lottery ----

    /** The draw whose beginDate..endDate holds the present moment. */
    private JSONObject runningDraw() throws JSONException {
        String now = now();
        for (JSONObject d : rows("draws", null, null))
            if (d.getString("beginDate").compareTo(now) <= 0 && d.getString("endDate").compareTo(now) >= 0)
                return d;
        return null;
    }

    /** Drawing costs points only for drawType "C" (qualified by points); other types are free. */
    private static int cost(JSONObject d) throws JSONException {
        return d.getString("drawType").equals("C") ? d.getInt("cost") : 0;
    }

    private static String drawInfo(JSONObject d, JSONObject u) throws JSONException {
        return "每次抽奖消耗" + cost(d) + "积分，您当前可用积分" + u.getString("pointn") + "。";
    }

    private boolean questionPending(JSONObject d, JSONObject u) throws JSONException {
        if (d.isNull("question"))
            return false;
        for (JSONObject a : rows("answers", "id_user", u.getString("id_user")))
            if (a.getString("id_rotordraw").equals(d.getString("id_rotordraw")))
                return false;
        return true;
    }

    private JSONObject nowDraw() throws JSONException {
        JSONObject u = user(), d = runningDraw();
        if (u == null || d == null)
            return fail("当前没有进行中的抽奖活动");
        return ok(copy(d, "id_rotordraw", "rulesIntr", "drawType").put("drawInfo", drawInfo(d, u))
                .put("isQualification", u.getInt("pointn") >= cost(d) ? 1 : 0)
                .put("isQuestion", questionPending(d, u) ? 1 : 0));
    }

    private JSONObject questionnaire() throws JSONException {
        JSONObject u = user(), d = find("draws", "id_rotordraw", p("id_rotordraw"));
        if (u == null || d == null || !questionPending(d, u))
            return fail("没有需要回答的问卷");
        return ok(d.getJSONObject("question"));
    }

    private JSONObject submitQuestionnaire() throws JSONException {
        JSONObject u = user(), d = find("draws", "id_rotordraw", p("id_rotordraw"));
        if (u == null || d == null || !questionPending(d, u))
            return fail("没有需要回答的问卷");
        JSONObject q = d.getJSONObject("question");
        if (!q.getString("id_questionnaire").equals(p("id_questionnaire")) || !q.getString("id_question").equals(p("id_question")))
            return fail("问卷不存在");
        JSONArray options = q.getJSONArray("options");
        for (int i = 0; i < options.length(); i++)
            if (options.getJSONObject(i).getString("option").equals(p("option"))) {
                db.getJSONArray("answers").put(copyParams(new JSONObject().put("date", now()), "id_user",
                        "id_rotordraw", "id_questionnaire", "id_question", "option"));
                return ok(null);
            }
        return fail("请选择一个有效的答案");
    }

    private JSONObject lotteryDraw() throws JSONException {
        JSONObject u = user(), d = find("draws", "id_rotordraw", p("id_rotordraw"));
        if (u == null || d == null)
            return fail("抽奖活动不存在");
        if (d != runningDraw())
            return fail("该抽奖活动不在进行中");
        if (u.getInt("pointn") < cost(d))
            return fail("您没有抽奖资格：每次抽奖需要" + cost(d) + "积分");
        if (cost(d) > 0) {
            u.put("pointn", String.valueOf(u.getInt("pointn") - cost(d)));
            record(u, "P", cost(d), "大转盘抽奖：" + d.getString("nameDraw"));
        }
        if (rng == null) // ycm.seed may also be set after the server started, up to the first draw
            rng = System.getProperty("ycm.seed") == null ? new Random() : new Random(Long.parseLong(System.getProperty("ycm.seed")));
        JSONArray odds = d.getJSONArray("odds");
        int total = 0, level = 0;
        for (int i = 0; i < odds.length(); i++)
            total += odds.getJSONObject(i).getInt("odds");
        int r = rng.nextInt(total);
        for (int i = 0; i < odds.length(); i++) {
            r -= odds.getJSONObject(i).getInt("odds");
            if (r < 0) {
                level = odds.getJSONObject(i).getInt("level");
                break;
            }
        }
        JSONObject prize = find(d.getJSONArray("prizes"), "level", String.valueOf(level));
        JSONObject rec = new JSONObject().put("id_drawrecord", id()).put("id_user", u.getString("id_user"))
                .put("id_rotordraw", d.getString("id_rotordraw")).put("nameDraw", d.getString("nameDraw"))
                .put("prizeLevel", level).put("namePrize", prize == null ? "" : prize.getString("name_prize"))
                .put("createDate", now()).put("exchangeDate", "");
        db.getJSONArray("drawrecords").put(rec);
        if (prize != null)
            db.getJSONArray("cart").put(new JSONObject().put("id_shopcar", id()).put("id_user", u.getString("id_user"))
                    .put("num_prize", prize.getString("num_prize")).put("number", "1").put("point", "0")
                    .put("prize_type", "C").put("id_drawrecord", rec.getString("id_drawrecord")));
        return ok(new JSONObject().put("drawInfo", drawInfo(d, u)).put("prizeLevel", level));
    }

    private JSONObject winningRecord() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : rows("drawrecords", "id_user", p("id_user"))) {
            boolean exchanged = !r.getString("exchangeDate").isEmpty();
            if (r.getInt("prizeLevel") > 0 && (p("isExchange").isEmpty() || p("isExchange").equals(exchanged ? "1" : "0")))
                rows.add(r);
        }
        return ok(all(newest(rows, "createDate"), WIN));
    }

    // ---- recommendations ----

    private JSONObject recommendUser() throws JSONException {
        if (user() == null)
            return fail("用户不存在");
        String refused = checkRecommend(null);
        if (refused != null)
            return fail(refused);
        db.getJSONArray("recommends").put(fillRecommend(new JSONObject().put("id_recommend", id())
                .put("id_user", p("id_user")).put("point", "0").put("createDate", now())));
        return ok(null);
    }

    private JSONObject updateRecommend() throws JSONException {
        JSONObject r = find("recommends", "id_recommend", p("id_recommend"));
        if (r == null)
            return fail("推荐记录不存在");
        if (r.getInt("checkState") == 1)
            return fail("该推荐已审核通过，不能修改");
        String refused = checkRecommend(r);
        if (refused != null)
            return fail(refused);
        fillRecommend(r);
        return ok(null);
    }

    /** Why a recommendation (new, or an update of self) is refused, or null. */
    private String checkRecommend(JSONObject self) throws JSONException {
        if (missing("name_user", "garage_name", "garage_add", "tel"))
            return "请填写完整的推荐信息";
        for (JSONObject r : rows("recommends", "tel", p("tel")))
            if (r != self)
                return "该手机号已被推荐过";
        return find("users", "tel", p("tel")) != null ? "该手机号已是会员" : null;
    }

    private JSONObject fillRecommend(JSONObject r) throws JSONException {
        return copyParams(r, RECOMMEND_EDIT).put("sex", p("sex").equals("1") ? 1 : 0).put("checkState", 0)
                .put("remark", "");
    }

    // ---- content ----

    private JSONObject notices() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : rows("notices", null, null)) {
            JSONObject o = copy(n, "id_sysroll", "picture", "type");
            if (n.getString("type").equals("News"))
                o.put("news", copy(find("news", "id_roll", n.getString("id_roll")), NEWS));
            out.put(o);
        }
        return ok(out);
    }

    // ---- helpers ----

    private String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private boolean missing(String... keys) {
        for (String k : keys)
            if (p(k).trim().isEmpty())
                return true;
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The day of a "yyyy-M-d" text (any time after a space ignored), or null when it is not one. */
    private static LocalDate day(String s) {
        String[] f = s.trim().split(" ")[0].split("-");
        try {
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether date lies between the days of parameters fromKey and toKey, both inclusive and optional. */
    private boolean within(String date, String fromKey, String toKey) {
        LocalDate d = day(date), from = day(p(fromKey)), to = day(p(toKey));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private JSONObject user() throws JSONException {
        return find("users", "id_user", p("id_user"));
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        return find(db.getJSONArray(list), key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equals(value))
                return list.getJSONObject(i);
        return null;
    }

    /** The rows of a list whose key equals value (all rows when key is null), in stored order. */
    private List<JSONObject> rows(String list, String key, String value) throws JSONException {
        JSONArray a = db.getJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            if (key == null || a.getJSONObject(i).getString(key).equals(value))
                out.add(a.getJSONObject(i));
        return out;
    }

    private void remove(String list, JSONObject row) throws JSONException {
        JSONArray a = db.getJSONArray(list);
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i) == row)
                a.remove(i);
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" key; rows stored later come first among equal times. */
    private static List<JSONObject> newest(List<JSONObject> rows, String key) {
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString(key)).reversed());
        return rows;
    }

    /** A new object with the given keys of src (those it has), picture paths made absolute. */
    private JSONObject copy(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys)
            if (src.has(k))
                o.put(k, k.equals("picture") ? url(src.getString(k)) : src.get(k));
        return o;
    }

    private JSONObject copyParams(JSONObject target, String... keys) throws JSONException {
        for (String k : keys)
            target.put(k, p(k));
        return target;
    }

    private JSONArray all(List<JSONObject> rows, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows)
            out.put(copy(r, keys));
        return out;
    }

    /** Page "page" (1-based) of rows; total is the number of pages, at least 1. */
    private JSONObject page(List<JSONObject> rows, int size, String... keys) throws JSONException {
        int page = Math.max(1, num(p("page")));
        int from = (int) Math.min(rows.size(), (page - 1L) * size);
        return ok(all(rows.subList(from, Math.min(rows.size(), from + size)), keys))
                .put("total", Math.max(1, (rows.size() + size - 1) / size));
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject o = new JSONObject().put("ret", 1);
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }
}
