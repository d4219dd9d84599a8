// Stand-in replacement of the app's server (written from the app's calls): catalogue, sellers, orders, lottery prizes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static stubserver.FlowerServer.fail;
import static stubserver.FlowerServer.map;
import static stubserver.FlowerServer.status;

class Shop {
    static final long DAY = 24L * 3600 * 1000;
    static final Map<String, Object> TITLES = map("WAIT_PAY", "待付款", "WAIT_DELIVER", "待发货", "WAIT_RECEIVE", "待收货",
            "FINISHED", "已完成", "CANCELED", "已取消", "FLOWER_PAY", "余额支付", "WX", "微信支付", "ALIPAY", "支付宝支付");
    final FlowerServer s;
    final List<Product> products;

    static class Product {
        String id, catId, title, detail, inventory;
        long price, minPay, maxPay;
        int minMonth, maxMonth, sales;
        List<String> tags;
        List<Variant> colors, types;
    }

    static class Variant {
        String id, name, specs;
        List<String> pictures;
    }

    static class Line {
        String skuId;
        int saleVolume = 1, periods;
        long firstPay;
    }

    Shop(FlowerServer s) {
        this.s = s;
        products = Arrays.asList(s.gson.fromJson(s.catalogue.get("products"), Product[].class));
    }

    void routes() {
        s.route("GET", "/api/product/category", false, r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement c : s.catalogue.getAsJsonArray("categories")) {
                list.add(map("item", c));
            }
            return list;
        });
        s.route("GET", "/api/product/rates", false, r -> s.catalogue.get("rates"));
        s.route("POST", "/api/product/query", false, this::query);
        s.route("GET", "/api/product/([^/]+)", false, r -> detail(product(r.m.group(1)), r.q.get("color"), r.q.get("type")));
        s.route("GET", "/api/seller/([^/]+)", false, r -> {
            JsonObject x = seller(r.m.group(1));
            return x == null ? "" : x;
        });
        s.route("POST", "/api/order", true, this::create);
        s.route("GET", "/api/order", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Order o : s.store.orders.values()) {
                if (o.userId.equals(r.user.id)) {
                    list.add(json(o));
                }
            }
            return FlowerServer.page(list, r.i("page"), r.i("size"), true);
        });
        s.route("GET", "/api/order/([^/]+)", true, r -> json(order(r.user, r.m.group(1))));
        s.route("POST", "/api/order/([^/]+)/cancel", true, r -> {
            Store.Order o = order(r.user, r.m.group(1));
            if (!"WAIT_PAY".equals(state(o))) {
                throw fail("10064", "当前订单状态不能取消");
            }
            o.status = "CANCELED";
            r.user.current += o.loan;
            return s.quote("订单已取消");
        });
        s.route("POST", "/api/order/([^/]+)/confirm", true, r -> {
            Store.Order o = order(r.user, r.m.group(1));
            if (!"WAIT_RECEIVE".equals(state(o))) {
                throw fail("10065", "WAIT_DELIVER".equals(o.status) ? "商品还未发货" : "当前订单状态不能确认收货");
            }
            o.status = "FINISHED";
            return s.quote("确认收货成功");
        });
        s.route("POST", "/api/lottery/prize", true, r -> FlowerServer.page(r.user.prizes,
                r.body.has("page") ? r.body.get("page").getAsInt() : 0, r.body.has("size") ? r.body.get("size").getAsInt() : 10, false));
    }

    // ---- catalogue ----

    private Object query(FlowerServer.Req r) {
        String sort = r.opt("sortType"), keyword = r.opt("keyword"), catId = r.opt("catId");
        List<Product> list = new ArrayList<>();
        for (Product p : products) {
            if ((catId == null || catId.equals(p.catId)) && (keyword == null || matches(p, keyword.trim().toLowerCase()))) {
                list.add(p);
            }
        }
        Comparator<Product> c = "SALE".equals(sort) ? Comparator.comparingInt(this::sales)
                : "PRICE".equals(sort) ? Comparator.comparingLong((Product p) -> p.price) : null;
        if (c != null) {
            list.sort("false".equals(r.opt("desc")) ? c : c.reversed());
        }
        List<Object> items = new ArrayList<>();
        for (Product p : list) {
            items.add(map("id", p.id, "title", p.title, "catId", p.catId, "thumb", pic(p.colors.get(0).pictures.get(0)),
                    "pagePrice", p.price, "pricePerMonth", s.money.schedule(p.price - p.minPay, p.maxMonth)[0], "month", p.maxMonth,
                    "tags", tags(p), "sales", sales(p)));
        }
        return FlowerServer.page(items, r.i("page"), 10, false);
    }

    private boolean matches(Product p, String keyword) {
        for (JsonElement c : s.catalogue.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("id").getAsString().equals(p.catId) && o.get("value").getAsString().toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return p.title.toLowerCase().contains(keyword);
    }

    private Map<String, Object> detail(Product p, String colorId, String typeId) {
        Variant color = pick(p.colors, colorId), type = pick(p.types, typeId);
        List<Object> pictures = new ArrayList<>();
        for (String name : color.pictures) {
            pictures.add(pic(name));
        }
        return map("id", p.id, "catId", p.catId, "title", p.title, "price", p.price, "pagePrice", p.price, "thumb", pictures.get(0),
                "pictures", pictures, "attrs", Arrays.asList(attr("颜色", p.colors, color), attr("类型", p.types, type)),
                "detail", p.detail, "specs", type.specs, "inventory", p.inventory, "minPay", p.minPay, "maxPay", p.maxPay,
                "minMonth", p.minMonth, "maxMonth", p.maxMonth, "tags", tags(p), "sales", sales(p));
    }

    private static Variant pick(List<Variant> list, String id) {
        for (Variant v : list) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return list.get(0);
    }

    private static Map<String, Object> attr(String name, List<Variant> list, Variant chosen) {
        List<Object> items = new ArrayList<>();
        for (Variant v : list) {
            items.add(map("id", v.id, "name", v.name, "selected", v == chosen));
        }
        return map("name", name, "items", items);
    }

    private List<Object> tags(Product p) {
        List<Object> list = new ArrayList<>();
        for (String t : p.tags) {
            list.add(map("value", t, "status", status("ENABLED", "启用")));
        }
        return list;
    }

    private Map<String, Object> pic(String file) {
        return map("smallUrl", s.base + "/file/img/" + file, "bigUrl", s.base + "/file/img/" + file);
    }

    int sales(Product p) {
        Integer sold = s.store.sold.get(p.id);
        return p.sales + (sold == null ? 0 : sold);
    }

    Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new FlowerServer.Fail(404, "10060", "商品不存在");
    }

    JsonObject seller(String code) {
        for (JsonElement e : s.catalogue.getAsJsonArray("sellers")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("code").getAsString().equals(code) || x.get("id").getAsString().equals(code)) {
                return x;
            }
        }
        return null;
    }

    void givePrizes(Store.User u) {
        for (JsonElement e : s.seed.getAsJsonArray("prizes")) {
            JsonObject p = e.getAsJsonObject();
            u.prizes.add(map("id", s.store.next("L"), "title", p.get("title").getAsString(), "productName", p.get("productName").getAsString(),
                    "productPrice", p.get("productPrice").getAsLong(), "expiredTime", u.created + p.get("days").getAsLong() * DAY,
                    "orderId", p.get("used").getAsBoolean() ? s.store.next("LO") : ""));
        }
    }

    // ---- orders ----

    private Object create(FlowerServer.Req r) {
        JsonElement e = r.body.get("orderLineDtos");
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) {
            e = e.getAsJsonArray().get(0);
        }
        if (e == null || !e.isJsonObject()) {
            throw fail("10001", "缺少参数: orderLineDtos");
        }
        Line line = s.gson.fromJson(e, Line.class);
        Product p = product(line.skuId);
        Store.Address a = s.address(r.user, r.s("addressId"));
        long price = p.price * line.saleVolume;
        if (line.saleVolume < 1 || line.periods < p.minMonth || line.periods > p.maxMonth) {
            throw fail("10062", "购买数量或分期期数不正确");
        }
        if (line.firstPay < p.minPay || line.firstPay > Math.min(p.maxPay * line.saleVolume, price)) {
            throw fail("10063", "首付金额应在" + p.minPay / 100 + "元到" + p.maxPay / 100 + "元之间");
        }
        Store.Order o = new Store.Order();
        o.loan = price - line.firstPay;
        s.money.useCredit(r.user, o.loan);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        o.time = System.currentTimeMillis();
        o.id = day.format(new Date(o.time)) + s.store.next("");
        o.userId = r.user.id;
        o.productId = p.id;
        o.title = p.title;
        o.pic = (String) pic(p.colors.get(0).pictures.get(0)).get("smallUrl");
        o.address = a;
        o.price = price;
        o.firstPay = line.firstPay;
        o.periods = line.periods;
        o.qty = line.saleVolume;
        o.per = o.loan > 0 ? s.money.schedule(o.loan, o.periods)[0] : 0;
        o.status = "WAIT_PAY";
        s.store.orders.put(o.id, o);
        if (o.firstPay == 0) {
            paid(o, null);
        }
        return s.quote(o.id);
    }

    /** The down payment is in: the order waits for delivery and its loan becomes instalments. */
    void paid(Store.Order o, String channel) {
        o.status = "WAIT_DELIVER";
        o.paidAt = System.currentTimeMillis();
        o.channel = channel;
        Integer sold = s.store.sold.get(o.productId);
        s.store.sold.put(o.productId, (sold == null ? 0 : sold) + o.qty);
        if (o.loan > 0) {
            s.money.lend(s.store.users.get(o.userId), "PRODUCT", o.title, o.id, o.loan, o.periods, o.paidAt);
        }
    }

    Store.Order order(Store.User u, String id) {
        Store.Order o = s.store.orders.get(id);
        if (o == null || !o.userId.equals(u.id)) {
            throw new FlowerServer.Fail(404, "10066", "订单不存在");
        }
        return o;
    }

    /** The warehouse stand-in ships a paid order after flower.shipDelay ms. */
    private String state(Store.Order o) {
        if ("WAIT_DELIVER".equals(o.status) && System.currentTimeMillis() - o.paidAt >= Long.getLong("flower.shipDelay", 60000)) {
            o.status = "WAIT_RECEIVE";
        }
        return o.status;
    }

    private Map<String, Object> json(Store.Order o) {
        String st = state(o);
        return map("orderId", o.id, "orderTime", String.valueOf(o.time), "userName", o.address.consigneeName,
                "totalStatus", status(st, (String) TITLES.get(st)), "userAddress", o.address,
                "payment", o.channel == null ? null : map("id", o.id, "payCode", status(o.channel, (String) TITLES.get(o.channel))),
                "orderLines", Arrays.asList(map("skuId", o.productId, "commodityName", o.title, "salePrice", o.price, "pagePrice", o.price,
                        "preferentiaAmount", 0, "prePeriodsPay", o.per, "periods", o.periods, "firstPay", o.firstPay,
                        "saleVolume", o.qty, "commodityIconFile", map("smallUrl", o.pic))));
    }
}
