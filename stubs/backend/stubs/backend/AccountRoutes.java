/*
 * Stand-in for the operator's account services, part of the backend replacement (see
 * BackendServer): sign-in grants (password, otp, sim, refresh_token), profile, push token,
 * password reset, number validation and SMS codes, registration, states and cities, customers by
 * document, SIM activation, number portability (port-in), the device (IMEI) registry and support
 * tickets. Everything is kept in memory, starts from the seed below and is computed from that
 * state and the request. Error bodies carry {"error", "message"}: "message" is a bare key the app
 * looks up as the string error_<key>; where the app shows the text raw (portability NIP, devices)
 * they also carry "error_localized_description".
 */
package stubs.backend;

import com.ellalio.flashmobilecol.utils.MFKeys;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Resp;

public class AccountRoutes {

    /** One line (number) and the customer and app account on it; username is null until registration. */
    public static class Profile {
        public String msisdn, username, password, name, surname, email, phone, docType, docId, docYear,
                address1, address2, postcode, state, city, country = "CO", customerId, pushToken;
        public boolean active;
    }

    /** A SIM card, tied to a line. */
    public static class Sim {
        public String iccid, puk, msisdn, sponsorId, sponsorType;
        public boolean activated;
    }

    /** A port-in request: number (the one brought in) moves from donorCode to the user's line msisdn. */
    public static class PortRequest {
        public int id;
        public String msisdn, number, donorCode, state, nip, portInDate, serviceType, fullName, address, documentId;
        public int nipCounter;
        public long created;
    }

    /** A device in the IMEI registry; report holds the last DEVICE_LOCK body. */
    public static class Device {
        public String imei, msisdn, status;
        public JsonObject report;
    }

    public static class Ticket {
        public int id, categoryId, status = 1;
        public String msisdn, title, description, channel = "APP";
        public long created;
    }

    static final List<String> DOC_TYPES = Arrays.asList("CC", "CE", "PA", "NIT");
    static final List<String> FINAL_PORT_STATES = Arrays.asList("PortCancelled", "PortRejected");
    static final List<String> REPORT_TYPES = Arrays.asList("LOST_DEVICE", "THEFT_DEVICE");
    static final List<String> WEAPONS = Arrays.asList("FIREARM", "BLADE", "OTHER");
    static final String RECIPIENT_CODE = "MVNO", RECIPIENT_NAME = "Operador Movil Virtual";
    static final long OTP_LIFETIME = 300_000L;

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Profile> lines = new LinkedHashMap<>();
    private final Map<String, Sim> sims = new LinkedHashMap<>();
    private final Map<String, String[]> otps = new LinkedHashMap<>();          // msisdn -> {code, expiry}
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<Integer, String[]> states = new LinkedHashMap<>();       // id -> {name, cities...}
    private final Map<String, String[]> operators = new LinkedHashMap<>();     // code -> {name, providerId}
    private final Map<String, String> otherOperatorNumbers = new LinkedHashMap<>(); // number -> operator code
    private final List<PortRequest> portRequests = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();

    public AccountRoutes(BackendServer server) {
        this.server = server;
        seed();
        server.route("POST", MFKeys.actionLogin, false, this::login);
        server.route("GET", MFKeys.actionPerfil, true, r -> profileOr404(r.msisdn));
        server.route("PUT", MFKeys.actionPerfil, true, this::updateProfile);
        server.route("POST", MFKeys.actionSetToken, true, this::setPushToken);
        server.route("POST", MFKeys.actionForgotPassword, false, this::forgotPassword);
        server.route("GET", MFKeys.actionValidateMSISDN, false, this::validateMsisdn);
        server.route("POST", MFKeys.actionOTPSMS, false, this::sendOtp);
        server.route("POST", MFKeys.actionRegisterReal, true, this::register);
        server.route("GET", MFKeys.actionStates, false, this::states);
        server.route("GET", MFKeys.actionCitiesByStates, false, this::cities);
        server.route("GET", MFKeys.actionCustomerByDocument, true, this::customerByDocument);
        server.route("POST", MFKeys.actionActivateSIM, true, this::activateSim);
        server.route("GET", MFKeys.actionPortinOperators, false, r -> operatorList());
        server.route("GET", MFKeys.actionPortinDates, false, r -> dateList());
        server.route("GET", MFKeys.actionPortinStatus, true, this::portinStatus);
        server.route("POST", MFKeys.actionPortinNIP, true, this::portinNip);
        server.route("POST", MFKeys.actionPortin, true, this::portin);
        server.route("GET", MFKeys.actionStatusTransfer, true, this::statusTransfer);
        server.route("GET", MFKeys.actionDevice, true, this::deviceStatus);
        server.route("PATCH", MFKeys.actionDevice, true, this::lockDevice);
        server.route("GET", MFKeys.actionTicket, true, this::ticketList);
        server.route("GET", MFKeys.actionCategoriesTicket, false, r -> categoryList());
        server.route("POST", MFKeys.actionCreateTicket, true, this::createTicket);
    }

    private void seed() {
        line("3001234567", true, "juan", "Clave123", "Juan", "Perez", "juan@example.com", "3001234567", "CC", "79123456", "1998",
                "Calle 10 # 5-20", "La Candelaria", "111711", "Bogota D.C.", "Bogota", "1001");
        line("3007654321", true, null, null, "Maria", "Gomez", "maria@example.com", "3007654321", "CC", "52987654", "2005",
                "Carrera 45 # 26-10", "El Poblado", "050021", "Antioquia", "Medellin", "1002");
        line("3009999999", false, null, null, "Pedro", "Ramirez", "pedro@example.com", "3009999999", "CC", "80111222", "2001",
                "Calle 72 # 54-30", "El Prado", "080001", "Atlantico", "Barranquilla", "1003");
        // Sold in a shop with this customer's data on file; the line is active once its SIM is.
        line("3005550001", false, null, null, "Carlos", "Rodriguez", "carlos@example.com", "3005550001", "CC", "1020304050", "2012",
                "Avenida 6 # 15-40", "Granada", "760045", "Valle del Cauca", "Cali", "1004");
        sim("89570110000000000017", "12345678", "3001234567", true);
        sim("89570110000000000025", "87654321", "3005550001", false);
        sim("89570110000000000033", "11223344", "3007654321", true);
        state(5, "Antioquia", "Medellin", "Bello", "Envigado", "Itagui");
        state(8, "Atlantico", "Barranquilla", "Soledad", "Malambo");
        state(11, "Bogota D.C.", "Bogota");
        state(13, "Bolivar", "Cartagena", "Magangue");
        state(25, "Cundinamarca", "Soacha", "Chia", "Zipaquira", "Facatativa");
        state(68, "Santander", "Bucaramanga", "Floridablanca", "Giron");
        state(76, "Valle del Cauca", "Cali", "Palmira", "Buenaventura", "Tulua");
        operators.put("COMCEL", new String[]{"Claro", "1"});
        operators.put("MOVISTAR", new String[]{"Movistar", "2"});
        operators.put("TIGO", new String[]{"Tigo", "3"});
        operators.put("AVANTEL", new String[]{"Avantel", "4"});
        operators.put("ETB", new String[]{"ETB", "5"});
        otherOperatorNumbers.put("3101234567", "COMCEL");
        otherOperatorNumbers.put("3151234567", "MOVISTAR");
        otherOperatorNumbers.put("3501234567", "TIGO");
        device("356938035643809", "3001234567", "ACTIVE");
        device("490154203237518", "3007654321", "ACTIVE");
        device("353918050000005", "3009999999", "BLOCKED");
        String[] cats = {"Recargas y pagos", "Planes y paquetes", "Portabilidad", "Cobertura y senal", "Equipos", "Otros"};
        for (int i = 0; i < cats.length; i++) categories.put(i + 1, cats[i]);
        long now = System.currentTimeMillis();
        ticket("3001234567", 4, "Sin senal en casa", "Desde ayer no tengo senal en la casa.", now - 3 * 86400_000L).status = 3;
        ticket("3001234567", 1, "Recarga no aplicada", "Hice una recarga por PSE y no se refleja el saldo.", now - 3600_000L);
    }

    private void line(String msisdn, boolean active, String username, String password, String name, String surname, String email,
                      String phone, String docType, String docId, String docYear, String address1, String address2,
                      String postcode, String state, String city, String customerId) {
        Profile p = new Profile();
        p.msisdn = msisdn; p.active = active; p.username = username; p.password = password; p.name = name;
        p.surname = surname; p.email = email; p.phone = phone; p.docType = docType; p.docId = docId; p.docYear = docYear;
        p.address1 = address1; p.address2 = address2; p.postcode = postcode; p.state = state; p.city = city;
        p.customerId = customerId;
        lines.put(msisdn, p);
    }

    private void sim(String iccid, String puk, String msisdn, boolean activated) {
        Sim s = new Sim();
        s.iccid = iccid; s.puk = puk; s.msisdn = msisdn; s.activated = activated;
        sims.put(iccid, s);
    }

    private void state(int id, String name, String... cities) {
        String[] v = new String[cities.length + 1];
        v[0] = name;
        System.arraycopy(cities, 0, v, 1, cities.length);
        states.put(id, v);
    }

    private void device(String imei, String msisdn, String status) {
        Device d = new Device();
        d.imei = imei; d.msisdn = msisdn; d.status = status;
        devices.put(imei, d);
    }

    private Ticket ticket(String msisdn, int categoryId, String title, String description, long created) {
        Ticket t = new Ticket();
        t.id = tickets.size() + 1; t.msisdn = msisdn; t.categoryId = categoryId; t.title = title;
        t.description = description; t.created = created;
        tickets.add(t);
        return t;
    }

    // ---------------------------------------------------------------- sign-in grants

    private Resp login(Req r) {
        String grant = str(r.body, "grant_type");
        switch (grant) {
            case "password": {
                String username = str(r.body, "username"), password = str(r.body, "password");
                if (username.isEmpty() || password.isEmpty()) return Resp.error(400, "invalid_request", "missing_fields");
                Profile p = byUsername(username);
                if (p == null || !password.equals(p.password)) return Resp.error(400, "invalid_grant", "invalid_credentials");
                if (!p.active) return Resp.error(400, "invalid_grant", "msisdn_not_active");
                return tokens(p.msisdn);
            }
            case "otp": {
                // Wrong codes and PUKs answer 200 with an error body: the screens that send these
                // grants show the server's message only for a 200.
                String msisdn = local(str(r.body, "msisdn"));
                String[] otp = otps.get(msisdn);
                if (otp == null || Long.parseLong(otp[1]) < System.currentTimeMillis() || !otp[0].equals(str(r.body, "otp"))) {
                    return Resp.error(200, "invalid_grant", "invalid_otp");
                }
                otps.remove(msisdn);
                return tokens(msisdn);
            }
            case "sim": {
                Sim s = sims.get(str(r.body, "iccid"));
                if (s == null) return Resp.error(200, "invalid_grant", "sim_not_found");
                if (!s.puk.equals(str(r.body, "puk"))) return Resp.error(200, "invalid_grant", "invalid_puk");
                if (s.activated) return Resp.error(200, "invalid_grant", "sim_already_active");
                return tokens(s.msisdn);
            }
            case "refresh_token": {
                String msisdn = server.useRefreshToken(str(r.body, "refresh_token"));
                if (msisdn == null) return Resp.error(400, "invalid_grant", "invalid_refresh_token");
                return tokens(msisdn);
            }
            default:
                return Resp.error(400, "unsupported_grant_type", "unsupported_grant_type");
        }
    }

    private Resp tokens(String msisdn) {
        return json(200, server.issueTokens(msisdn));
    }

    // ---------------------------------------------------------------- profile

    private Resp profileOr404(String msisdn) {
        Profile p = lines.get(msisdn);
        return p == null ? Resp.error(404, "not_found", "profile_not_found") : json(200, profileJson(p));
    }

    private JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "RESIDENTIAL");
        o.addProperty("email", nz(p.email));
        o.addProperty("givenName", nz(p.name));
        o.addProperty("familyName", nz(p.surname));
        o.addProperty("msisdn", p.msisdn);
        o.addProperty("customerId", nz(p.customerId));
        JsonObject contacts = new JsonObject();
        contacts.addProperty("phone", nz(p.phone));
        contacts.addProperty("portalAccount", nz(p.username));
        o.add("contacts", contacts);
        JsonObject doc = new JsonObject();
        doc.addProperty("id", nz(p.docId));
        doc.addProperty("type", nz(p.docType));
        o.add("document", doc);
        JsonObject a = new JsonObject();
        a.addProperty("line1", nz(p.address1));
        // The app's "barrio" field shows the district and saves it as line2: one stored value.
        a.addProperty("line2", nz(p.address2));
        a.addProperty("district", nz(p.address2));
        a.addProperty("city", nz(p.city));
        a.addProperty("state", nz(p.state));
        a.addProperty("country", nz(p.country));
        a.addProperty("postcode", nz(p.postcode));
        o.add("address", a);
        return o;
    }

    /** PUT actionPerfil {"details":{...}}: answers 200 with the stored profile. */
    private Resp updateProfile(Req r) {
        Profile p = lines.get(r.msisdn);
        if (p == null) return Resp.error(404, "not_found", "profile_not_found");
        JsonObject d = obj(r.body, "details");
        String error = checkPersonal(p, d);
        if (error == null && d.has("document")) {
            JsonObject doc = obj(d, "document");
            if (!DOC_TYPES.contains(str(doc, "type"))) error = "invalid_document_type";
            else if (str(doc, "id").isEmpty()) error = "missing_fields";
        }
        String phone = str(obj(d, "contacts"), "phone");
        if (error == null && phone.replaceAll("\\D", "").length() < 7) error = "phone_not_valid";
        JsonObject a = obj(d, "address");
        if (error == null) error = checkAddress(a);
        if (error != null) return Resp.error(400, "invalid_request", error);
        setPersonal(p, d);
        p.phone = phone;
        if (d.has("document")) {
            p.docType = str(obj(d, "document"), "type");
            p.docId = str(obj(d, "document"), "id");
        }
        setAddress(p, a);
        return json(200, profileJson(p));
    }

    /** null when the details hold a usable name, surname and e-mail not taken by another account. */
    private String checkPersonal(Profile p, JsonObject d) {
        if (str(d, "givenName").isEmpty() || str(d, "familyName").isEmpty() || str(d, "email").isEmpty()) return "missing_fields";
        if (!str(d, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "email_not_valid";
        for (Profile o : lines.values()) {
            if (o != p && o.username != null && str(d, "email").equalsIgnoreCase(o.email)) return "email_already_registered";
        }
        return null;
    }

    private void setPersonal(Profile p, JsonObject d) {
        p.name = str(d, "givenName");
        p.surname = str(d, "familyName");
        p.email = str(d, "email");
    }

    /** null when the address's state (if any) is one of ours and its city (if any) one of that state's. */
    private String checkAddress(JsonObject a) {
        if (str(a, "state").isEmpty()) return null;
        String[] st = stateByName(str(a, "state"));
        if (st == null) return "state_not_found";
        if (!str(a, "city").isEmpty() && !Arrays.asList(st).subList(1, st.length).contains(str(a, "city"))) return "city_not_found";
        return null;
    }

    private void setAddress(Profile p, JsonObject a) {
        if (a.has("line1")) p.address1 = str(a, "line1");
        if (a.has("line2")) p.address2 = str(a, "line2");
        if (a.has("country")) p.country = str(a, "country");
        if (!str(a, "state").isEmpty()) {
            p.state = str(a, "state");
            p.city = str(a, "city");
        }
    }

    private Resp setPushToken(Req r) {
        String token = str(r.body, "token");
        if (token.isEmpty()) return Resp.error(400, "invalid_request", "missing_fields");
        lines.get(r.msisdn).pushToken = token;
        return Resp.noContent();
    }

    /** Sends (records) a reset mail; an unknown address answers 200 with a message, which the screen shows. */
    private Resp forgotPassword(Req r) {
        String email = str(r.body, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Resp.error(200, "invalid_request", "email_not_valid");
        for (Profile p : lines.values()) {
            if (p.username != null && email.equalsIgnoreCase(p.email)) {
                passwordResets.add(p.email);
                JsonObject o = new JsonObject();
                o.addProperty("email", p.email);
                return json(200, o);
            }
        }
        return Resp.error(200, "not_found", "email_not_found");
    }

    // ---------------------------------------------------------------- registration

    /**
     * One shape for registration (canRegister "OK"), top-up (canRegister present) and transfer
     * (state "ACTIVE"): {"msisdn", "state", "canRegister"}.
     */
    private Resp validateMsisdn(Req r) {
        String msisdn = local(r.rest);
        if (!msisdn.matches("\\d{10}")) return Resp.error(400, "invalid_request", "msisdn_not_valid");
        Profile p = lines.get(msisdn);
        // The app shows the "message" of a 200 answer; any other status only gets its generic error.
        if (p == null) return Resp.error(200, "not_found", "msisdn_not_found");
        JsonObject o = new JsonObject();
        o.addProperty("msisdn", msisdn);
        o.addProperty("state", p.active ? "ACTIVE" : "INACTIVE");
        o.addProperty("canRegister", !p.active ? "msisdn_not_active" : p.username != null ? "msisdn_already_attached" : "OK");
        return json(200, o);
    }

    /** Keeps a new six-digit code for the number (SMS is a device: tests read it with otpFor). */
    private Resp sendOtp(Req r) {
        String msisdn = local(str(r.body, "msisdn"));
        Profile p = lines.get(msisdn);
        if (p == null || !p.active) return Resp.error(400, "invalid_request", "msisdn_not_active");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(msisdn, new String[]{code, String.valueOf(System.currentTimeMillis() + OTP_LIFETIME)});
        return Resp.created(null);
    }

    /** REGISTER_REAL with the otp grant's token: creates the app account on the caller's line. */
    private Resp register(Req r) {
        Profile p = lines.get(r.msisdn);
        if (p == null || !r.msisdn.equals(local(str(r.body, "msisdn")))) return Resp.error(403, "forbidden", "msisdn_mismatch");
        if (!p.active) return Resp.error(400, "invalid_request", "msisdn_not_active");
        if (p.username != null) return Resp.error(409, "conflict", "msisdn_already_attached");
        JsonObject d = obj(r.body, "details");
        String username = str(obj(d, "contacts"), "portalAccount").trim(), password = str(r.body, "password");
        String error = username.isEmpty() || password.isEmpty() ? "missing_fields" : checkPersonal(p, d);
        if (error == null && byUsername(username) != null) error = "username_already_exists";
        if (error == null && password.length() < 6) error = "password_too_short";
        if (error != null) return Resp.error(400, "invalid_request", error);
        JsonObject a = obj(r.body, "address");
        setPersonal(p, d);
        if (!str(obj(d, "contacts"), "phone").isEmpty()) p.phone = str(obj(d, "contacts"), "phone");
        if (a.has("line1")) p.address1 = str(a, "line1");
        if (a.has("line2")) p.address2 = str(a, "line2");
        // The registration form hides state and city and may send "-": keep them unless valid.
        if (!str(a, "state").isEmpty() && checkAddress(a) == null) setAddress(p, a);
        p.username = username;
        p.password = password;
        return Resp.created(null);
    }

    // ---------------------------------------------------------------- locations

    private Resp states(Req r) {
        if (!"CO".equals(r.query.get("pais"))) return Resp.error(404, "not_found", "country_not_found");
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, String[]> e : states.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("state", e.getValue()[0]);
            a.add(o);
        }
        return json(200, a);
    }

    private Resp cities(Req r) {
        String[] st = r.rest.matches("\\d+") ? states.get(Integer.parseInt(r.rest)) : null;
        if (st == null) return Resp.error(404, "not_found", "state_not_found");
        JsonArray a = new JsonArray();
        for (int i = 1; i < st.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("city", st[i]);
            o.addProperty("state", st[0]);
            a.add(o);
        }
        return json(200, a);
    }

    // ---------------------------------------------------------------- SIM activation

    /**
     * customer/document/{id}?type=..[&year=..], with the sim grant's token: finds the customer
     * with that document (the caller's line first) and puts their data on the caller's line.
     */
    private Resp customerByDocument(Req r) {
        String type = nz(r.query.get("type")), year = nz(r.query.get("year")), id = r.rest.trim();
        if (!DOC_TYPES.contains(type)) return Resp.error(400, "invalid_request", "invalid_document_type");
        Profile caller = lines.get(r.msisdn), found = null;
        if (caller == null) return Resp.error(404, "not_found", "profile_not_found");
        for (Profile p : lines.values()) {
            if (type.equals(p.docType) && id.equals(p.docId) && (found == null || p == caller)) found = p;
        }
        if (found == null || ("CC".equals(type) && !year.isEmpty() && !year.equals(found.docYear))) {
            return Resp.error(404, "not_found", "customer_not_found");
        }
        if (found != caller) {
            caller.name = found.name; caller.surname = found.surname; caller.email = found.email; caller.phone = found.phone;
            caller.docType = found.docType; caller.docId = found.docId; caller.docYear = found.docYear;
            caller.address1 = found.address1; caller.address2 = found.address2; caller.postcode = found.postcode;
            caller.state = found.state; caller.city = found.city; caller.country = found.country; caller.customerId = found.customerId;
        }
        return json(200, profileJson(caller));
    }

    /** {"sponsorId", "sponsorType": "IBO"|"Customer"}: activates the SIM of the caller's line. */
    private Resp activateSim(Req r) {
        Sim sim = null;
        for (Sim s : sims.values()) if (s.msisdn.equals(r.msisdn) && (sim == null || !s.activated)) sim = s;
        if (sim == null) return Resp.error(404, "not_found", "sim_not_found");
        if (sim.activated) return Resp.error(409, "conflict", "sim_already_active");
        Profile p = lines.get(r.msisdn);
        if (nz(p.name).isEmpty() || nz(p.surname).isEmpty() || nz(p.email).isEmpty() || nz(p.docId).isEmpty()) {
            return Resp.error(400, "invalid_request", "profile_incomplete");
        }
        String type = str(r.body, "sponsorType"), sponsor = str(r.body, "sponsorId").trim();
        Profile sp = lines.get(local(sponsor));
        if (!("IBO".equals(type) && !sponsor.isEmpty()) && !("Customer".equals(type) && sp != null && sp.active && sp != p)) {
            return Resp.error(400, "invalid_request", "sponsor_not_found");
        }
        sim.activated = true;
        sim.sponsorType = type;
        sim.sponsorId = sponsor;
        p.active = true;
        server.money.open(sim.msisdn, sim.iccid, p.name + " " + p.surname);
        JsonObject o = new JsonObject();
        o.addProperty("iccid", sim.iccid);
        o.addProperty("msisdn", sim.msisdn);
        o.addProperty("state", "ACTIVE");
        return json(200, o);
    }

    // ---------------------------------------------------------------- portability (port-in)

    private Resp operatorList() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String[]> e : operators.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("operatorCode", e.getKey());
            o.addProperty("operatorName", e.getValue()[0]);
            a.add(o);
        }
        return json(200, a);
    }

    /** The next five working days from three days ahead, at noon UTC (the same day in Colombia). */
    private List<String> portDates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'12:00:00.000'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DATE, 3);
        List<String> dates = new ArrayList<>();
        while (dates.size() < 5) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) dates.add(f.format(c.getTime()));
            c.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private Resp dateList() {
        JsonArray a = new JsonArray();
        for (String d : portDates()) a.add(d);
        return json(200, a);
    }

    /** The caller's latest request that was not cancelled or rejected; 404 when there is none. */
    private Resp portinStatus(Req r) {
        PortRequest q = null;
        for (PortRequest p : portRequests) if (p.msisdn.equals(r.msisdn) && !FINAL_PORT_STATES.contains(p.state)) q = p;
        if (q == null) return Resp.error(404, "not_found", "portin_not_found");
        JsonObject o = new JsonObject();
        o.addProperty("donorCode", q.donorCode);
        o.addProperty("donorName", operators.get(q.donorCode)[0]);
        o.addProperty("health", q.state.startsWith("PortInAbd") ? "ERROR" : "OK");
        o.addProperty("msisdn", q.msisdn);
        o.addProperty("newMsisdn", q.number);
        o.addProperty("nipCounter", q.nipCounter);
        o.addProperty("portingRequestID", q.id);
        o.addProperty("providerId", Integer.parseInt(operators.get(q.donorCode)[1]));
        o.addProperty("recipientCode", RECIPIENT_CODE);
        o.addProperty("recipientName", RECIPIENT_NAME);
        o.addProperty("state", q.state);
        o.addProperty("type", "PORTIN");
        if (q.state.equals("PortInAbdNipInvalid")) o.addProperty("errorMsg", "NIP invalido");
        return json(200, o);
    }

    /** {"msisdnToPortIn", "operatorCode"}: opens a request; the donor sends a NIP by SMS to that number. */
    private Resp portinNip(Req r) {
        String number = local(str(r.body, "msisdnToPortIn")), operator = str(r.body, "operatorCode");
        Resp error = startPortinCheck(r.msisdn, number, operator);
        if (error != null) return error;
        return json(201, portJson(startPortin(r.msisdn, number, operator)));
    }

    /** The error the app shows raw (with its readable sentence), or null when the request may start. */
    private Resp startPortinCheck(String msisdn, String number, String operator) {
        if (!number.matches("3\\d{9}")) return rawError(400, "msisdn_not_valid", "El numero " + number + " no es valido");
        if (!operators.containsKey(operator)) return rawError(400, "operator_not_found", "El operador no existe");
        if (lines.containsKey(number)) return rawError(400, "msisdn_not_portable", "El numero " + number + " ya es de este operador");
        if (!operator.equals(otherOperatorNumbers.get(number))) {
            return rawError(400, "msisdn_not_in_operator", "El numero " + number + " no pertenece a " + operators.get(operator)[0]);
        }
        for (PortRequest p : portRequests) {
            if ((p.msisdn.equals(msisdn) || p.number.equals(number)) && !FINAL_PORT_STATES.contains(p.state)
                    && !p.state.equals("PortSuccessful")) return rawError(400, "portin_in_progress", "Ya hay una portabilidad en curso");
        }
        return null;
    }

    /** Opens a port-in request of number (at operator) for the line msisdn, as PORTIN_NIP_NUMBER does. */
    public PortRequest startPortin(String msisdn, String number, String operator) {
        synchronized (server) {
            PortRequest q = new PortRequest();
            q.id = portRequests.size() + 1;
            q.msisdn = local(msisdn);
            q.number = local(number);
            q.donorCode = operator;
            q.nip = String.format("%06d", random.nextInt(1_000_000));
            q.state = "NipSent";
            q.created = System.currentTimeMillis();
            portRequests.add(q);
            return q;
        }
    }

    private JsonObject portJson(PortRequest q) {
        JsonObject o = new JsonObject();
        o.addProperty("portingRequestID", q.id);
        o.addProperty("msisdn", q.msisdn);
        o.addProperty("newMsisdn", q.number);
        o.addProperty("donorCode", q.donorCode);
        o.addProperty("state", q.state);
        return o;
    }

    /** {"msisdnToPortIn", "operatorCode", "NIP", "portInDate", "fullName", "address", "documentId", "serviceType"}. */
    private Resp portin(Req r) {
        String number = local(str(r.body, "msisdnToPortIn"));
        PortRequest q = null;
        for (PortRequest p : portRequests) {
            if (p.msisdn.equals(r.msisdn) && p.number.equals(number) && !FINAL_PORT_STATES.contains(p.state)) q = p;
        }
        if (q == null) return Resp.error(404, "not_found", "portin_not_found");
        if (!q.state.equals("NipSent") && !q.state.equals("PortInAbdNipInvalid")) return Resp.error(409, "conflict", "portin_in_progress");
        if (!q.donorCode.equals(str(r.body, "operatorCode"))) return Resp.error(400, "invalid_request", "operator_not_found");
        if (!portDates().contains(str(r.body, "portInDate"))) return Resp.error(400, "invalid_request", "portin_date_not_valid");
        if (!Arrays.asList("PREPAID", "POSTPAID").contains(str(r.body, "serviceType"))) {
            return Resp.error(400, "invalid_request", "service_type_not_valid");
        }
        if (!q.nip.equals(str(r.body, "NIP"))) {
            q.nipCounter++;
            q.state = "PortInAbdNipInvalid";
            return Resp.error(400, "invalid_request", "nip_not_valid");
        }
        q.state = "PortInRequested";
        q.portInDate = str(r.body, "portInDate");
        q.serviceType = str(r.body, "serviceType");
        q.fullName = str(r.body, "fullName");
        q.address = str(r.body, "address");
        q.documentId = str(r.body, "documentId");
        return json(201, portJson(q));
    }

    /** portin/request/{number}: the caller's latest request for that number, in six values. */
    private Resp statusTransfer(Req r) {
        String number = local(r.rest);
        PortRequest q = null;
        for (PortRequest p : portRequests) if (p.msisdn.equals(r.msisdn) && p.number.equals(number)) q = p;
        if (q == null) return Resp.error(404, "not_found", "portin_not_found");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
        long requested = q.created;
        if (q.portInDate != null) {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            try { requested = in.parse(q.portInDate).getTime(); } catch (Exception ignored) { }
        }
        JsonObject o = new JsonObject();
        o.addProperty("numeroportado", q.number);
        o.addProperty("numerotemporal", q.msisdn);
        o.addProperty("fecharequest", f.format(new Date(q.created)));
        o.addProperty("fechafvcsolicitada", f.format(new Date(requested)));
        o.addProperty("status", q.state);
        o.addProperty("descripcion", describe(q.state));
        return json(200, o);
    }

    private static String describe(String state) {
        switch (state) {
            case "NipSent": return "NIP enviado al numero a portar; falta confirmar la solicitud";
            case "PortInAbdNipInvalid": return "El NIP ingresado no es valido";
            case "PortInRequested": return "Solicitud enviada al operador donante";
            case "PortScheduled": return "Portabilidad programada para la fecha solicitada";
            case "PortSuccessful": return "Portabilidad completada";
            case "PortRejected": return "Solicitud rechazada por el operador donante";
            case "PortCancelled": return "Solicitud cancelada";
            default: return "Solicitud en proceso";
        }
    }

    // ---------------------------------------------------------------- devices

    private Resp deviceStatus(Req r) {
        Device d = devices.get(r.rest);
        if (d == null) return rawError(404, "imei_not_found", "El IMEI " + r.rest + " no esta registrado");
        return json(200, deviceJson(d));
    }

    private JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", d.imei);
        o.addProperty("status", d.status);
        if (d.report != null) {
            o.addProperty("reportType", str(d.report, "reportType"));
            o.addProperty("eventDate", str(d.report, "eventDate"));
        }
        return o;
    }

    /** PATCH device/{imei} {"state":"BLOCKED", "reportType", "weaponApplied", ...}: the owner blocks it. */
    private Resp lockDevice(Req r) {
        Device d = devices.get(r.rest);
        if (d == null) return rawError(404, "imei_not_found", "El IMEI " + r.rest + " no esta registrado");
        if (!d.msisdn.equals(r.msisdn)) return rawError(403, "device_not_owned", "El equipo no esta asociado a su linea");
        if (!"BLOCKED".equals(str(r.body, "state"))) return rawError(400, "invalid_request", "Solicitud no valida");
        if (!REPORT_TYPES.contains(str(r.body, "reportType"))) return rawError(400, "report_type_not_valid", "Tipo de reporte no valido");
        if (!WEAPONS.contains(str(r.body, "weaponApplied"))) return rawError(400, "weapon_not_valid", "Tipo de arma no valido");
        if ("BLOCKED".equals(d.status)) return rawError(409, "device_already_blocked", "El equipo ya esta bloqueado");
        d.status = "BLOCKED";
        d.report = r.body;
        return json(200, deviceJson(d));
    }

    private static Resp rawError(int status, String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", key);
        o.addProperty("message", key);
        o.addProperty("error_localized_description", text);
        return json(status, o);
    }

    // ---------------------------------------------------------------- tickets

    private JsonObject ticketJson(Ticket t) {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(t.id));
        o.addProperty("ticketId", t.id);
        o.addProperty("title", t.title);
        o.addProperty("status", t.status);
        o.addProperty("channel", t.channel);
        o.addProperty("creationDate", f.format(new Date(t.created)));
        o.addProperty("description", t.description);
        o.addProperty("categoryName", categories.get(t.categoryId));
        o.addProperty("categoryId", t.categoryId);
        return o;
    }

    /** The caller's tickets, newest first. */
    private Resp ticketList(Req r) {
        JsonArray a = new JsonArray();
        for (Ticket t : tickets(r.msisdn)) a.add(ticketJson(t));
        return json(200, a);
    }

    private Resp categoryList() {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, String> e : categories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("name", e.getValue());
            a.add(o);
        }
        return json(200, a);
    }

    /** {"categoryId", "title", "description", "channel"?}: answers 201 with the ticket. */
    private Resp createTicket(Req r) {
        String cat = str(r.body, "categoryId");
        if (!cat.matches("\\d+") || !categories.containsKey(Integer.parseInt(cat))) {
            return Resp.error(400, "invalid_request", "category_not_found");
        }
        String title = str(r.body, "title").trim(), description = str(r.body, "description").trim();
        if (title.isEmpty() || description.isEmpty()) return Resp.error(400, "invalid_request", "missing_fields");
        Ticket t = ticket(r.msisdn, Integer.parseInt(cat), title, description, System.currentTimeMillis());
        if (!str(r.body, "channel").isEmpty()) t.channel = str(r.body, "channel");
        return json(201, ticketJson(t));
    }

    // ---------------------------------------------------------------- helpers

    /** A number as the backend keeps it: digits only, without the country code 57. */
    public static String local(String msisdn) {
        String d = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        return d.length() == 12 && d.startsWith("57") ? d.substring(2) : d;
    }

    private Profile byUsername(String username) {
        for (Profile p : lines.values()) if (username.equals(p.username)) return p;
        return null;
    }

    private String[] stateByName(String name) {
        for (String[] s : states.values()) if (s[0].equals(name)) return s;
        return null;
    }

    private static String nz(String s) { return s == null ? "" : s; }

    /** A member's text ("" when absent or null; numbers and booleans as text). */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A JSON answer in plain ASCII (the app reads bodies in the platform charset). */
    private static Resp json(int status, JsonElement e) {
        StringBuilder b = new StringBuilder();
        for (char c : e.toString().toCharArray()) {
            if (c < 128) b.append(c); else b.append(String.format("\\u%04x", (int) c));
        }
        return new Resp(status, b.toString());
    }

    // ---------------------------------------------------------------- for tests (SMS and mail are devices)

    /** The line (profile and app account) of a number, or null. */
    public Profile profile(String msisdn) {
        synchronized (server) { return lines.get(local(msisdn)); }
    }

    /** True when the number is one of ours and active. */
    public boolean isActive(String msisdn) {
        synchronized (server) { Profile p = lines.get(local(msisdn)); return p != null && p.active; }
    }

    /** The last code sent by SMS to a number (OTP_SMS), or null. */
    public String otpFor(String msisdn) {
        synchronized (server) { String[] o = otps.get(local(msisdn)); return o == null ? null : o[0]; }
    }

    /** The addresses a password-reset mail went to, in order. */
    public List<String> passwordResetsSent() {
        synchronized (server) { return new ArrayList<>(passwordResets); }
    }

    public Sim sim(String iccid) {
        synchronized (server) { return sims.get(iccid); }
    }

    /** The latest port-in request of a number being brought in, or null. */
    public PortRequest portRequest(String number) {
        synchronized (server) {
            PortRequest q = null;
            for (PortRequest p : portRequests) if (p.number.equals(local(number))) q = p;
            return q;
        }
    }

    /** The NIP the donor sent by SMS to a number being brought in, or null. */
    public String nipFor(String number) {
        PortRequest q = portRequest(number);
        return q == null ? null : q.nip;
    }

    /** Moves a number's latest port-in request on, as the operators' clearing house does. */
    public void setPortState(String number, String state) {
        synchronized (server) { portRequest(number).state = state; }
    }

    /** A device's status (ACTIVE, BLOCKED), or null for an unknown IMEI. */
    public String deviceStatus(String imei) {
        synchronized (server) { Device d = devices.get(imei); return d == null ? null : d.status; }
    }

    /** A line's tickets, newest first. */
    public List<Ticket> tickets(String msisdn) {
        synchronized (server) {
            List<Ticket> list = new ArrayList<>();
            for (Ticket t : tickets) if (t.msisdn.equals(local(msisdn))) list.add(0, t);
            return list;
        }
    }
}
